/*
 * Dispatches one String payload to one of six ChatRepository handlers, picked by the mode given at
 * construction, so a single class can serve as several event callbacks.
 */
package ru.renrolor.app.chat;

import kotlin.jvm.functions.Function1;

public final class ChatRepositoryAction implements Function1 {
    public final int mode;
    public final ChatRepository repository;

    public ChatRepositoryAction(ChatRepository repository, int mode) {
        this.mode = mode;
        this.repository = repository;
    }

    @Override
    public final Object invoke(Object o) {
        int mode = this.mode;
        ChatRepository repository = this.repository;
        // A non-String argument throws ClassCastException here, while a null passes straight
        // through to the chosen handler.
        String input = (String) o;
        // Mode 0 is incoming, 1 updated, 2 deleted, 3 read and 4 typing; any other value,
        // including a negative one, falls through to the status handler.
        switch (mode) {
            case 0:
                return ChatRepository.handleIncomingPayload(repository, input);
            case 1:
                return ChatRepository.handleUpdatedPayload(repository, input);
            case 2:
                return ChatRepository.handleDeletedPayload(repository, input);
            case 3:
                return ChatRepository.handleReadPayload(repository, input);
            case 4:
                return ChatRepository.handleTypingPayload(repository, input);
            default:
                return ChatRepository.handleStatusPayload(repository, input);
        }
    }
}
