/*
 * Bundles a ChatViewModel with four a0_2 values. On invoke it hands all five, in constructor
 * order, to a menu-item handler, a chat refresh or a send of the current input, chosen by the
 * variant.
 */
package ru.renrolor.app.ui.screens;

import S.a0_2;

import ru.renrolor.app.chat.ChatViewModel;

import w4.a_2;

public final /* synthetic */ class ChatScreenThunkWider implements a_2 {
    public final /* synthetic */ ChatViewModel first;
    public final /* synthetic */ a0_2 second;
    public final /* synthetic */ a0_2 third;
    public final /* synthetic */ a0_2 fourth;
    public final /* synthetic */ a0_2 fifth;
    public final /* synthetic */ int variant;
    public /* synthetic */ ChatScreenThunkWider(ChatViewModel chatViewModel, a0_2 firstState, a0_2 secondState, a0_2 thirdState, a0_2 fourthState, int variant) {
        this.variant = variant;
        this.first = chatViewModel;
        this.second = firstState;
        this.third = secondState;
        this.fourth = thirdState;
        this.fifth = fourthState;
    }
    @Override
    public final Object invoke() {
        // Variant 0 is the menu item, 1 is the refresh, and every other number, for example 2,
        // falls to sendCurrentInput. A new variant must be inserted as a case before default, or
        // it will send the input instead.
        switch (this.variant) {
            case 0: return ChatScreenKt$ChatScreen$20$3$3$3.onMenuItemClick(first, second, third, fourth, fifth);
            case 1: return ChatScreenKt$ChatScreen$7.refreshChat(first, second, third, fourth, fifth);
            default: return ChatScreenKt.sendCurrentInput(first, second, third, fourth, fifth);
        }
    }
}
