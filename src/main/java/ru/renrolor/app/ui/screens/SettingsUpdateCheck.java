/*
 * Holds a boolean, two untyped values and an int. On invoke it passes them with the invoke
 * arguments either to the settings check-row recompose routine or to the update prompt host's
 * recompose routine.
 */
package ru.renrolor.app.ui.screens;

import S.m_2;

import ru.renrolor.app.core.SessionStore;
import ru.renrolor.app.update.AppUpdateChecker;
import ru.renrolor.app.update.UpdatePromptHostKt;

import w4.k_2;
import w4.n_2;

public final /* synthetic */ class SettingsUpdateCheck implements n_2 {
    public final /* synthetic */ boolean first;
    public final /* synthetic */ Object second;
    public final /* synthetic */ Object third;
    public final /* synthetic */ int fourth;
    public final /* synthetic */ int variant;
    public /* synthetic */ SettingsUpdateCheck(boolean first, Object second, Object third, int fourth, int variant) {
        this.variant = variant;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
    @Override
    public final Object invoke(Object composer, Object changed) {
        // The two Object slots change meaning with the variant: for 0 they must be a String and a
        // k_2, for any other value a SessionStore and an AppUpdateChecker. The boolean and the int
        // go through in the same position either way.
        switch (this.variant) {
            case 0: return SettingsScreenKt.recomposeCheckRow(first, (String) second, (k_2) third, fourth, (m_2) composer, ((Integer) changed).intValue());
            default: return UpdatePromptHostKt.recomposeUpdatePromptHost(first, (SessionStore) second, (AppUpdateChecker) third, fourth, (m_2) composer, ((Integer) changed).intValue());
        }
    }
}
