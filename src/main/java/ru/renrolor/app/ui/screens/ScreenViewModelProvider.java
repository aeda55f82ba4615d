/*
 * Holds a single untyped target and a variant. On invoke it casts the target to the type its
 * action needs: clearing the auth error, refreshing the chat list, loading older messages, or
 * opening the app settings from a Context.
 */
package ru.renrolor.app.ui.screens;

import android.content.Context;

import ru.renrolor.app.auth.AuthViewModel;
import ru.renrolor.app.chat.ChatListViewModel;
import ru.renrolor.app.chat.ChatViewModel;

import w4.a_2;

public final /* synthetic */ class ScreenViewModelProvider implements a_2 {
    public final /* synthetic */ Object first;
    public final /* synthetic */ int variant;
    public /* synthetic */ ScreenViewModelProvider(int variant, Object target) {
        this.variant = variant;
        this.first = target;
    }
    @Override
    public final Object invoke() {
        // The target's runtime type must match the variant. Variant 3, and any higher or negative
        // number, expects a Context.
        switch (this.variant) {
            case 0: return AuthScreenKt$AuthScreen$3$1.clearError((AuthViewModel) first);
            case 1: return ChatListScreenKt.refreshChats((ChatListViewModel) first);
            case 2: return ChatScreenKt.loadOlderMessages((ChatViewModel) first);
            default: return SettingsScreenKt.openAppSettings((Context) first);
        }
    }
}
