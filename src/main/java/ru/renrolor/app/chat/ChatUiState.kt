/*
 * Immutable snapshot of the chat screen: messages, reply target, screen-capture and mask flags,
 * lock state and message strings.
 */
package ru.renrolor.app.chat

data class ChatUiState(
    val messages: List<ChatMessage> = emptyList(),
    val replyTo: ChatMessage? = null,
    val peerBlocksScreenCapture: Boolean = false,
    val chatMaskEnabled: Boolean = false,
    val unlocked: Boolean = true,
    val error: String? = null,
    val info: String? = null,
    val actionError: String? = null,
)
