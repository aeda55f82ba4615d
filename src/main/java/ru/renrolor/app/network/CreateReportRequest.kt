/*
 * Report body; by default Moshi leaves a null conversationId or details out of the JSON.
 */
package ru.renrolor.app.network

data class CreateReportRequest(
  val reportedUserIdHash: String,
  val conversationId: String?,
  val reason: String,
  val details: String?
)
