/*
 * Selects a message for the actions UI by storing it in a shared MutableState, replacing any
 * earlier selection. invoke delegates to selectMessage, so an instance can serve as a click
 * handler.
 */
package ru.renrolor.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.renrolor.app.chat.ChatMessage

internal class MessageActionsSelectCallback(
        private val message: ChatMessage,
        private val messageActions: MutableState<ChatMessage?>
) : () -> Unit {

    override fun invoke() {
        selectMessage()
    }

    fun selectMessage() {
        messageActions.value = message
    }
}
