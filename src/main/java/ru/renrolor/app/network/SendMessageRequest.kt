/*
 * Request body that sends an envelope map to a recipient hash within a conversation.
 */
package ru.renrolor.app.network

data class SendMessageRequest(
    val recipientHash: String,
    val conversationId: String,
    val envelope: Map<String, Any?>,
)
