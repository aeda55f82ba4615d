/*
 * A no-argument callback holding a chat summary and two state holders. Kind 0 runs onMenuMuteClick
 * and any other kind runs onDeleteChatClick, each receiving summary, state and arg1 in that order.
 */
package ru.renrolor.app.ui.screens;

import S.a0_2;

import ru.renrolor.app.chat.ChatSummary;

import w4.a_2;

public final class ChatSummaryThunk implements a_2 {
    public final a0_2 arg1;
    public final ChatSummary summary;
    public final int kind;
    public final a0_2 state;

    /**
     * state comes before arg1 in the constructor, so swapping the arguments changes which holder
     * each handler sees.
     */
    public ChatSummaryThunk(ChatSummary summary, a0_2 state, a0_2 arg1, int kind) {
        this.kind = kind;
        this.summary = summary;
        this.state = state;
        this.arg1 = arg1;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                a0_2 arg1 = this.arg1;
                return ChatListScreenKt$ChatListScreen$8$2.onMenuMuteClick(this.summary, this.state, arg1);
            }
            default: {
                a0_2 arg1 = this.arg1;
                return ChatListScreenKt$ChatListScreen$8$3.onDeleteChatClick(this.summary, this.state, arg1);
            }
        }
    }
}
