/*
 * Bundles a ChatViewModel with three a0_2 values. On invoke it runs either an edit confirmation or
 * a chat load, passing those four values in the order they were given.
 */
package ru.renrolor.app.ui.screens;

import S.a0_2;

import ru.renrolor.app.chat.ChatViewModel;

import w4.a_2;

public final /* synthetic */ class ChatScreenThunkWide implements a_2 {
    public final /* synthetic */ ChatViewModel first;
    public final /* synthetic */ a0_2 second;
    public final /* synthetic */ a0_2 third;
    public final /* synthetic */ a0_2 fourth;
    public final /* synthetic */ int variant;
    public /* synthetic */ ChatScreenThunkWide(ChatViewModel viewModel, a0_2 firstState, a0_2 secondState, a0_2 thirdState, int variant) {
        this.variant = variant;
        this.first = viewModel;
        this.second = firstState;
        this.third = secondState;
        this.fourth = thirdState;
    }
    @Override
    public final Object invoke() {
        // Variant 0 selects confirmEdit and any other value selects loadChat, so a wrong variant
        // loads the chat instead of confirming an edit. The second, third and fourth fields map to
        // the callee's second, third and fourth parameters.
        switch (this.variant) {
            case 0: return ChatScreenKt$ChatScreen$16.confirmEdit(first, second, third, fourth);
            default: return ChatScreenKt$ChatScreen$6.loadChat(first, second, third, fourth);
        }
    }
}
