/*
 * Wraps a label, a content function and flags as a two-argument recompose callback that takes an
 * m_2 value and an Integer. Mode 0 recomposes the QR dialog with content cast to a Function0, and
 * any other mode recomposes a settings section with content cast to a Function2.
 */
package ru.renrolor.app.ui.components;

import S.m_2;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import ru.renrolor.app.ui.screens.SettingsScreenKt;

public final class SettingsComponentAction implements Function2 {
    public final int mode;
    public final String label;
    public final Function content;
    public final int flags;

    public SettingsComponentAction(String label, Function content, int flags, int mode) {
        this.mode = mode;
        this.label = label;
        this.content = content;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        m_2 composer = (m_2) o;
        // The Integer is unboxed before the mode is checked, so a null second argument throws
        // NullPointerException whatever the mode.
        int intValue = (Integer) o1;
        switch (mode) {
            case 0: {
                Function0 content = (Function0) this.content;
                return QrComponentsKt.recomposeMyQrDialog(label, content, flags, composer, intValue);
            }
            default: {
                Function2 content = (Function2) this.content;
                return SettingsScreenKt.recomposeSettingsSection(label, content, flags, composer, intValue);
            }
        }
    }
}
