/*
 * Server reply naming the new message id and its conversation.
 */
package ru.renrolor.app.network

data class SendMessageResponse(val messageId: String, val conversationId: String)
