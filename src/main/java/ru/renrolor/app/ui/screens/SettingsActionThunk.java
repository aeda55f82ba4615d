/*
 * Wraps an a_2 action together with an a0_2 value, so that invoke hands both to either
 * runAndDismiss or confirmAndClose from the settings screen.
 */
package ru.renrolor.app.ui.screens;

import S.a0_2;

import w4.a_2;

public final /* synthetic */ class SettingsActionThunk implements a_2 {
    public final /* synthetic */ a_2 first;
    public final /* synthetic */ a0_2 second;
    public final /* synthetic */ int variant;
    public /* synthetic */ SettingsActionThunk(a_2 action, a0_2 state, int variant) {
        this.variant = variant;
        this.first = action;
        this.second = state;
    }
    @Override
    public final Object invoke() {
        // Variant 0 picks runAndDismiss and all other values pick confirmAndClose. Each receives
        // the action first and the a0_2 value second.
        switch (this.variant) {
            case 0: return SettingsScreenKt$SettingsScreen$5$1.runAndDismiss(first, second);
            default: return SettingsScreenKt.confirmAndClose(first, second);
        }
    }
}
