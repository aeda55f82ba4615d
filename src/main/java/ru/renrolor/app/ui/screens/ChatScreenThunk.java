/*
 * Keeps a ChatViewModel and two a0_2 values. When invoked with no arguments, it hands all three to
 * sendMessage or submitMessage, depending on the variant fixed at construction.
 */
package ru.renrolor.app.ui.screens;

import S.a0_2;

import ru.renrolor.app.chat.ChatViewModel;

import w4.a_2;

public final /* synthetic */ class ChatScreenThunk implements a_2 {
    public final /* synthetic */ ChatViewModel first;
    public final /* synthetic */ a0_2 second;
    public final /* synthetic */ a0_2 third;
    public final /* synthetic */ int variant;
    public /* synthetic */ ChatScreenThunk(ChatViewModel chatViewModel, a0_2 firstState, a0_2 secondState, int variant) {
        this.variant = variant;
        this.first = chatViewModel;
        this.second = firstState;
        this.third = secondState;
    }
    @Override
    public final Object invoke() {
        // Only variant 0 calls sendMessage and every other number calls submitMessage. Both
        // receive the view model first and the two a0_2 values in constructor order.
        switch (this.variant) {
            case 0: return ChatScreenKt$ChatScreen$12.sendMessage(first, second, third);
            default: return ChatScreenKt.submitMessage(first, second, third);
        }
    }
}
