/*
 * Delete request; scope is required, and peerUserIdHash defaults to null, which is then left out.
 */
package ru.renrolor.app.network

data class DeleteConversationRequest(
  val conversationId: String,
  val peerUserIdHash: String? = null,
  val scope: String
)
