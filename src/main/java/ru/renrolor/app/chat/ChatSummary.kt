/*
 * Holds the values one chat-list row shows; the timestamp, the peer capture flag and the three
 * display flags default when omitted.
 */
package ru.renrolor.app.chat

data class ChatSummary(
    val conversationId: String,
    val title: String,
    val lastMessagePreview: String,
    val lastMessageAt: Long = 0L,
    val unreadCount: Int,
    val peerScreenCaptureBlocked: Boolean = false,
    val isSavedMessages: Boolean = false,
    val isMuted: Boolean = false,
    val isMasked: Boolean = false,
)
