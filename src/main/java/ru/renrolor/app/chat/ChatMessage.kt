/*
 * Holds one chat message as a value of read-only fields: text, direction, timestamp, optional
 * reply context, reactions and server id, with defaults for optional parts.
 */
package ru.renrolor.app.chat

data class ChatMessage(
    val id: String,
    val conversationId: String,
    val text: String,
    val isOutgoing: Boolean,
    val timestampMs: Long,
    val status: Int = 1,
    val senderDisplayName: String? = null,
    val replyToMessageId: String? = null,
    val replyToPreview: String? = null,
    val replyToIsOutgoing: Boolean = false,
    val reactions: List<MessageReaction> = emptyList(),
    val serverMessageId: String? = null,
)
