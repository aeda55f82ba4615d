/*
 * Routes one incoming String into a single a0_2 value through one of eleven setters chosen by the
 * variant. The setters cover the auth form fields, the chat edit, search and message inputs, and
 * the settings dialog inputs.
 */
package ru.renrolor.app.ui.screens;

import S.a0_2;

import w4.k_2;

public final /* synthetic */ class StringActionDispatcher implements k_2 {
    public final /* synthetic */ a0_2 first;
    public final /* synthetic */ int variant;
    public /* synthetic */ StringActionDispatcher(a0_2 state, int variant) {
        this.variant = variant;
        this.first = state;
    }
    @Override
    public final Object invoke(Object obj) {
        // The cast happens once, before the switch, so a non-String argument fails for every
        // variant. A null String passes through to the chosen setter.
        String text = (String) obj;
        // Variant 0 is the auth code input and 1 to 3 are the login, password and name fields.
        // Variants 4 and 5 are chat edit and search, and 6 to 9 are the settings name, username,
        // status and password fields. Variant 10, and any other value, sets the chat message
        // input.
        switch (this.variant) {
            case 0: return AuthScreenKt$AuthScreen$3$1.setCodeInput(first, text);
            case 1: return AuthScreenKt$AuthScreen$4$1$1.setLoginInput(first, text);
            case 2: return AuthScreenKt$AuthScreen$4$1$1.setPasswordInput(first, text);
            case 3: return AuthScreenKt$AuthScreen$4$1$1.setNameInput(first, text);
            case 4: return ChatScreenKt$ChatScreen$13.setEditText(first, text);
            case 5: return ChatScreenKt$ChatScreen$18.setSearchQuery(first, text);
            case 6: return SettingsScreenKt$SettingsScreen$5$1.setNameInput(first, text);
            case 7: return SettingsScreenKt$SettingsScreen$5$1.setUsernameInput(first, text);
            case 8: return SettingsScreenKt$SettingsScreen$5$1.setStatusInput(first, text);
            case 9: return SettingsScreenKt$SettingsScreen$5$1.setPasswordInput(first, text);
            default: return ChatScreenKt.setMessageInput(first, text);
        }
    }
}
