/*
 * Pairs a SettingsViewModel with an a0_2 value, and on invoke runs one of four save routines, for
 * name, username, status or password, passing both.
 */
package ru.renrolor.app.ui.screens;

import S.a0_2;

import ru.renrolor.app.user.SettingsViewModel;

import w4.a_2;

public final /* synthetic */ class SettingsViewModelAction implements a_2 {
    public final /* synthetic */ SettingsViewModel first;
    public final /* synthetic */ a0_2 second;
    public final /* synthetic */ int variant;
    public /* synthetic */ SettingsViewModelAction(SettingsViewModel settingsViewModel, a0_2 state, int variant) {
        this.variant = variant;
        this.first = settingsViewModel;
        this.second = state;
    }
    @Override
    public final Object invoke() {
        // Variants 0, 1 and 2 pick name, username and status. Every other number saves the
        // password, so a stray variant reaches the password routine instead of failing.
        switch (this.variant) {
            case 0: return SettingsScreenKt$SettingsScreen$5$1.saveName(first, second);
            case 1: return SettingsScreenKt$SettingsScreen$5$1.saveUsername(first, second);
            case 2: return SettingsScreenKt$SettingsScreen$5$1.saveStatus(first, second);
            default: return SettingsScreenKt$SettingsScreen$5$1.savePassword(first, second);
        }
    }
}
