/*
 * Bundles a chat summary, an id string, the chat-list view model and an a0_2 value. On invoke it
 * runs either the pin or the delete routine on that chat, passing all four in constructor order.
 */
package ru.renrolor.app.ui.screens;

import S.a0_2;

import ru.renrolor.app.chat.ChatListViewModel;
import ru.renrolor.app.chat.ChatSummary;

import w4.a_2;

public final /* synthetic */ class ChatListSummaryAction implements a_2 {
    public final /* synthetic */ ChatSummary first;
    public final /* synthetic */ String second;
    public final /* synthetic */ ChatListViewModel third;
    public final /* synthetic */ a0_2 fourth;
    public final /* synthetic */ int variant;
    public /* synthetic */ ChatListSummaryAction(ChatSummary chatSummary, String id, ChatListViewModel viewModel, a0_2 state, int variant) {
        this.variant = variant;
        this.first = chatSummary;
        this.second = id;
        this.third = viewModel;
        this.fourth = state;
    }
    @Override
    public final Object invoke() {
        // Variant 0 pins and any other value deletes, so an unexpected variant removes a chat
        // instead of failing.
        switch (this.variant) {
            case 0: return ChatListScreenKt$ChatListScreen$10$2.pinChat(first, second, third, fourth);
            default: return ChatListScreenKt$ChatListScreen$10$3.deleteChat(first, second, third, fourth);
        }
    }
}
