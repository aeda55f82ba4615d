/*
 * Maps a ChatMessage to the key computed by messageKey. It keeps no state, so one instance can
 * serve every call.
 */
package ru.renrolor.app.ui.screens;

import ru.renrolor.app.chat.ChatMessage;

import w4.k_2;

public final /* synthetic */ class ChatMessageMapper implements k_2 {
    @Override
    public final Object invoke(Object obj) {
        return ChatScreenKt$ChatScreen$20$5.messageKey((ChatMessage) obj);
    }
}
