/*
 * Packages four values so that invoke can later run one of three screen actions: submitting the
 * auth form, reacting to a chat message, or copying a message's text. Each constructor hard-codes
 * its variant, so the parameter types a caller passes decide the action. The three Object fields
 * hold different types per variant, and each constructor places its values in the slots that
 * invoke later casts back.
 */
package ru.renrolor.app.ui.screens;

import D0.r0_2;

import S.a0_2;

import android.content.Context;

import ru.renrolor.app.auth.AuthViewModel;
import ru.renrolor.app.chat.ChatMessage;
import ru.renrolor.app.chat.ChatViewModel;

import w4.a_2;

public final /* synthetic */ class ScreenContextAction implements a_2 {
    public final /* synthetic */ Object first;
    public final /* synthetic */ Object second;
    public final /* synthetic */ Object third;
    public final /* synthetic */ a0_2 fourth;
    public final /* synthetic */ int variant;
    /**
     * Variant 0 stores its parameters out of order: the first a0_2 goes to fourth and the last
     * a0_2 goes to first. submitForm then receives fourth as its first argument and first as its
     * fourth, so the caller's order is kept end to end.
     */
    public /* synthetic */ ScreenContextAction(a0_2 state, Context context, AuthViewModel authViewModel, a0_2 otherState) {
        this.variant = 0;
        this.fourth = state;
        this.second = context;
        this.third = authViewModel;
        this.first = otherState;
    }
    public /* synthetic */ ScreenContextAction(ChatViewModel chatViewModel, ChatMessage chatMessage, String text, a0_2 state) {
        this.variant = 1;
        this.first = chatViewModel;
        this.second = chatMessage;
        this.third = text;
        this.fourth = state;
    }
    /**
     * Here the message goes to third and the context to second, the reverse of variant 1's slot
     * layout, matching the casts in the default branch.
     */
    public /* synthetic */ ScreenContextAction(r0_2 manager, ChatMessage chatMessage, Context context, a0_2 state) {
        this.variant = 2;
        this.first = manager;
        this.third = chatMessage;
        this.second = context;
        this.fourth = state;
    }
    @Override
    public final Object invoke() {
        // Any variant other than 0 or 1 is treated as the copy action, which only the third
        // constructor sets up.
        switch (this.variant) {
            case 0: return AuthScreenKt$AuthScreen$4$1$1.submitForm(fourth, (Context) second, (AuthViewModel) third, (a0_2) first);
            case 1: return ChatScreenKt$ChatScreen$14$3.reactToMessage((ChatViewModel) first, (ChatMessage) second, (String) third, fourth);
            default: return ChatScreenKt$ChatScreen$14$3.copyMessageText((r0_2) first, (ChatMessage) third, (Context) second, fourth);
        }
    }
}
