/*
 * One pendingDeletes element: the conversation, the deleter's hash and a raw timestamp string.
 */
package ru.renrolor.app.network

data class PendingConversationDeleteDto(
    val conversationId: String,
    val deletedByUserIdHash: String,
    val createdAt: String
)
