/*
 * Summary values for one conversation's latest message and its unread count.
 */
package ru.renrolor.app.data.local

data class ChatSummaryRow(
    val conversationId: String,
    val lastMessagePreview: String,
    val lastMessageAt: Long,
    val unreadCount: Int
)
