/*
 * Binds a target, an argument and a third value with a variant. On invoke it casts them to run one
 * of six actions across the chat-list, chat, settings and call screens, such as copying text,
 * deleting a message, picking an avatar, checking for updates, or accepting a call after a
 * permission request. The two constructors differ in whether the first parameter is typed Context
 * and in which slot the extra value lands.
 */
package ru.renrolor.app.ui.screens;

import D0.r0_2;

import S.V0_2;
import S.a0_2;

import android.content.Context;

import d.g_2;

import ru.renrolor.app.calls.CallController;
import ru.renrolor.app.chat.ChatMessage;
import ru.renrolor.app.chat.ChatViewModel;
import ru.renrolor.app.user.SettingsViewModel;

import w4.a_2;
import w4.k_2;

public final /* synthetic */ class ScreenContextBinder implements a_2 {
    public final /* synthetic */ Object first;
    public final /* synthetic */ Object second;
    public final /* synthetic */ Object third;
    public final /* synthetic */ int variant;
    /**
     * Puts the Context in first, the target in second and the argument in third.
     */
    public /* synthetic */ ScreenContextBinder(Context context, Object target, Object argument, int variant) {
        this.variant = variant;
        this.first = context;
        this.second = target;
        this.third = argument;
    }
    /**
     * Puts the last object in first, the slot that most variants read as a Context. Variant 1
     * reads it as an a0_2 and variant 4 as a k_2 instead.
     */
    public /* synthetic */ ScreenContextBinder(Object target, Object argument, Object extra, int variant) {
        this.variant = variant;
        this.second = target;
        this.third = argument;
        this.first = extra;
    }
    @Override
    public final Object invoke() {
        // Slot types differ per variant. In variant 3, second is an r0_2 and third a V0_2; in
        // variant 4, second is a SettingsViewModel and third an a_2. A mismatch shows up as
        // ClassCastException only when invoke runs, and every number above 4 reaches the
        // permission-and-accept call.
        switch (this.variant) {
            case 0: return ChatListScreenKt$ChatListScreen$11$1.copyText((r0_2) second, (String) third, (Context) first);
            case 1: return ChatScreenKt$ChatScreen$14$3.deleteMessage((ChatViewModel) second, (ChatMessage) third, (a0_2) first);
            case 2: return SettingsScreenKt$SettingsScreen$5$1.pickAvatar((g_2) second, (SettingsViewModel) third, (Context) first);
            case 3: return SettingsScreenKt$SettingsScreen$5$1.copyUserId((Context) first, (r0_2) second, (V0_2) third);
            case 4: return SettingsScreenKt$UpdatesPage$1.checkForUpdates((SettingsViewModel) second, (a_2) third, (k_2) first);
            default: return CallOverlayKt.requestPermissionsAndAccept((Context) first, (CallController) second, (g_2) third);
        }
    }
}
