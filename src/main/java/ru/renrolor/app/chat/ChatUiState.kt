package ru.renrolor.app.chat

/**
 * Defaults describe an empty, unlocked chat with no reply, mask or errors.
 */
data class ChatUiState(
    val messages: List<ChatMessage> = emptyList(),
    val replyTo: ChatMessage? = null,
    val peerScreenCaptureBlocked: Boolean = false,
    val maskEnabled: Boolean = false,
    val unlocked: Boolean = true,
    val maskError: String? = null,
    val message: String? = null,
    val error: String? = null,
)
