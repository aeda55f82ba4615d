/*
 * Click action for a chat row: it stores that chat in menuChat, marking it as the chat whose menu
 * is open.
 */
package ru.renrolor.app.ui.screens

import ru.renrolor.app.chat.ChatSummary

private class ChatMenuAction(
    private val chat: ChatSummary,
    private val menuChat: androidx.compose.runtime.MutableState<ChatSummary?>
) : () -> Unit {

    override fun invoke() {
        menuChat.value = chat
    }
}
