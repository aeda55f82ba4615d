/*
 * A single class stands in for six callbacks that each take a Long. kind is fixed at construction
 * and picks which ChatListScreenKt$ChatListScreen$9$3 handler receives the model, summary, state
 * and that Long.
 */
package ru.renrolor.app.ui.screens;

import S.a0_2;

import ru.renrolor.app.chat.ChatListViewModel;
import ru.renrolor.app.chat.ChatSummary;

import w4.k_2;

public final class ChatListLongHandler implements k_2 {
    public final int kind;
    public final ChatListViewModel model;
    public final ChatSummary summary;
    public final a0_2 state;

    public ChatListLongHandler(ChatListViewModel model, ChatSummary summary, a0_2 state, int kind) {
        this.kind = kind;
        this.model = model;
        this.summary = summary;
        this.state = state;
    }

    @Override
    public final Object invoke(Object obj) {
        ChatSummary summary = this.summary;
        ChatListViewModel viewModel = this.model;
        int classId = this.kind;
        a0_2 mutableState = this.state;
        // The cast lets null through unchanged to the handler, while any non-Long argument throws
        // ClassCastException.
        Long durationMillis = (Long) obj;
        // Kinds 0 to 4 each map to one handler. Any other value, including negatives, goes to
        // onOtherMute.
        switch (classId) {
            case 0:
                return ChatListScreenKt$ChatListScreen$9$3.onSingleMessageMute(viewModel, summary, mutableState, durationMillis);
            case 1:
                return ChatListScreenKt$ChatListScreen$9$3.onSingleMessageDuration(viewModel, summary, mutableState, durationMillis);
            case 2:
                return ChatListScreenKt$ChatListScreen$9$3.onDoNotDisturbMute(viewModel, summary, mutableState, durationMillis);
            case 3:
                return ChatListScreenKt$ChatListScreen$9$3.onDoNotDisturbDuration(viewModel, summary, mutableState, durationMillis);
            case 4:
                return ChatListScreenKt$ChatListScreen$9$3.onIndefiniteMute(viewModel, summary, mutableState, durationMillis);
            default:
                return ChatListScreenKt$ChatListScreen$9$3.onOtherMute(viewModel, summary, mutableState, durationMillis);
        }
    }
}
