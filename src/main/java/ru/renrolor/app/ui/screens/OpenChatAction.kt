/*
 * Opens the given chat by passing onOpenChat its conversation id and the recipient hash resolved
 * from that id and the user's own hash.
 */
package ru.renrolor.app.ui.screens

import ru.renrolor.app.chat.ChatSummary

/**
 * Открывает чат из строки списка.
 */
private class OpenChatAction(
    private val chat: ChatSummary,
    private val myUserHash: String,
    private val onOpenChat: (String, String) -> Unit
) : () -> Unit {

    override fun invoke() {
        onOpenChat(chat.conversationId, resolveRecipientHash(chat.conversationId, myUserHash))
    }
}
