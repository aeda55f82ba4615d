/*
 * Reply to a delete request: a deleted flag and a conversation id.
 */
package ru.renrolor.app.network

data class DeleteConversationResponse(
  val deleted: Boolean,
  val conversationId: String
)
