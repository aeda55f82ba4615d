/*
 * One pending element: the envelope stays an untyped map, the timestamp stays a string, and the
 * capture flag defaults to false.
 */
package ru.renrolor.app.network

data class PendingMessageDto(
    val id: String,
    val conversationId: String,
    val envelope: Map<String, Any?>,
    val senderUserIdHash: String,
    val senderDisplayName: String?,
    val senderScreenCaptureBlocked: Boolean = false,
    val createdAt: String
)
