/*
 * Packs the arguments of three composable calls into one two-argument callback, taking an m_2
 * value and an Integer, with the mode set by which constructor is used. Mode 0 recomposes the PIN
 * entry from three Strings and a Function1; mode 1 recomposes a settings item from an f_2 value,
 * two Strings and a Function0; mode 2 recomposes the settings actions from three Function0 values
 * and a label.
 */
package ru.renrolor.app.ui.components;

import S.m_2;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import q0.f_2;

import ru.renrolor.app.ui.screens.SettingsScreenKt;

public final class SecurePinComposable implements Function2 {
    public final int mode;
    public final String label;
    /**
     * primary and secondary are typed Object because their types differ by mode: two Strings in
     * mode 0, a String and an f_2 value in mode 1, and Function0 values in mode 2.
     */
    public final Object primary;
    public final Object secondary;
    public final Function content;
    public final int flags;

    public SecurePinComposable(String label, String primary, String secondary, Function1 content, int flags) {
        mode = 0;
        this.label = label;
        this.primary = primary;
        this.secondary = secondary;
        this.content = content;
        this.flags = flags;
    }

    public SecurePinComposable(f_2 secondary, String label, String primary, Function0 content, int flags) {
        mode = 1;
        this.secondary = secondary;
        this.label = label;
        this.primary = primary;
        this.content = content;
        this.flags = flags;
    }

    /**
     * Only this constructor sets mode 2, which the default branch of invoke serves; the other two
     * constructors set modes 0 and 1.
     */
    public SecurePinComposable(Function0 primary, Function0 secondary, Function0 content, String label, int flags) {
        mode = 2;
        this.primary = primary;
        this.secondary = secondary;
        this.content = content;
        this.label = label;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        switch (mode) {
            case 0: {
                m_2 composer = (m_2) o;
                int intValue = (Integer) o1;
                Function1 content = (Function1) this.content;
                return SecurePinKeyboardKt.recomposePinEntry(label, (String) primary, (String) secondary, content, flags, composer, intValue);
            }
            case 1: {
                m_2 composer = (m_2) o;
                int intValue = (Integer) o1;
                Function0 content = (Function0) this.content;
                return SettingsScreenKt.recomposeSettingsItem((f_2) secondary, label, (String) primary, content, flags, composer, intValue);
            }
            default: {
                m_2 composer = (m_2) o;
                int intValue = (Integer) o1;
                return SettingsScreenKt.recomposeSettingsActions((Function0) primary, (Function0) secondary, (Function0) this.content, label, flags, composer, intValue);
            }
        }
    }
}
