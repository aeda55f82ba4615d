/*
 * Captures a section header's text, a boolean and an int, and passes them with the two invoke
 * arguments to recomposeSectionHeader.
 */
package ru.renrolor.app.ui.screens;

import S.m_2;

import w4.n_2;

public final /* synthetic */ class SettingsRowBinder implements n_2 {
    public final /* synthetic */ String first;
    public final /* synthetic */ boolean second;
    public final /* synthetic */ int third;
    /**
     * The int comes second and the boolean third in this parameter list, but
     * recomposeSectionHeader receives the boolean before the int.
     */
    public /* synthetic */ SettingsRowBinder(String text, int flags, boolean flag) {
        this.first = text;
        this.second = flag;
        this.third = flags;
    }
    @Override
    public final Object invoke(Object composer, Object changed) {
        return SettingsScreenKt.recomposeSectionHeader(first, second, third, (m_2) composer, ((Integer) changed).intValue());
    }
}
