/*
 * Captures a label, two booleans, a callback and an int. On invoke it passes them, with the two
 * invoke arguments, to the recompose routine for either an action row or a switch row.
 */
package ru.renrolor.app.ui.screens;

import S.m_2;

import w4.a_2;
import w4.k_2;
import w4.n_2;

public final /* synthetic */ class SettingsScreenBinder implements n_2 {
    public final /* synthetic */ String first;
    public final /* synthetic */ boolean second;
    public final /* synthetic */ boolean third;
    /**
     * One field declared as j4.f_2 holds the callback for both row kinds. Invoke casts it to a_2
     * for variant 0 and to k_2 otherwise.
     */
    public final /* synthetic */ j4.f_2 fourth;
    public final /* synthetic */ int fifth;
    public final /* synthetic */ int variant;
    public /* synthetic */ SettingsScreenBinder(String text, boolean firstFlag, boolean secondFlag, j4.f_2 callback, int flags, int variant) {
        this.variant = variant;
        this.first = text;
        this.second = firstFlag;
        this.third = secondFlag;
        this.fourth = callback;
        this.fifth = flags;
    }
    @Override
    public final Object invoke(Object composer, Object changed) {
        // A callback whose type does not match the variant fails with ClassCastException at invoke
        // time, not at construction.
        switch (this.variant) {
            case 0: return SettingsScreenKt.recomposeActionRow(this.first, this.second, this.third, (a_2) this.fourth, this.fifth, (m_2) composer, ((Integer) changed).intValue());
            default: return SettingsScreenKt.recomposeSwitchRow(this.first, this.second, this.third, (k_2) this.fourth, this.fifth, (m_2) composer, ((Integer) changed).intValue());
        }
    }
}
