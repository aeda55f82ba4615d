/*
 * Captures the chat list model, two long values, a state object and a string so that a later call
 * can run. invoke casts its argument to z.q_2 and forwards everything to muteChatIndefinitely.
 */
package ru.renrolor.app.ui.screens;

import S.V0_2;
import S.a0_2;

import ru.renrolor.app.chat.ChatListViewModel;

import w4.k_2;
import w4.n_2;

public final class ChatListInvokeAction implements k_2 {
    public final ChatListViewModel model;
    public final n_2 pagerState;
    public final long token;
    public final long receiptDelay;
    public final V0_2 animState;
    public final String arg;
    public final a0_2 arg1;

    public ChatListInvokeAction(V0_2 animState, long token, long receiptDelay, n_2 menuLabel, ChatListViewModel model, String arg, a0_2 state) {
        this.animState = animState;
        this.token = token;
        this.receiptDelay = receiptDelay;
        // The constructor parameter menuLabel is stored as pagerState and state as arg1. Callers
        // must follow the constructor's order, which differs from the field order.
        this.pagerState = menuLabel;
        this.arg = arg;
        this.arg1 = state;
        this.model = model;
    }

    @Override
    public final Object invoke(Object obj) {
        String str = this.arg;
        a0_2 mutableState = this.arg1;
        ChatListViewModel chatListViewModel = this.model;
        // Any argument that is not a z.q_2 makes invoke throw ClassCastException.
        z.q_2 lazyColumnScope = (z.q_2) obj;
        return ChatListScreenKt$ChatListScreen$12$1$1.muteChatIndefinitely(this.animState, this.token, this.receiptDelay, this.pagerState, str, mutableState, chatListViewModel, lazyColumnScope);
    }
}
