/*
 * One call record from the history endpoint; absent JSON fields that have defaults stay null,
 * while absent required ones fail parsing.
 */
package ru.renrolor.app.network

data class CallHistoryItemDto(
  val id: String,
  val conversationId: String,
  val callerHash: String,
  val calleeHash: String,
  val state: String,
  val endReason: String? = null,
  val startedAt: String? = null,
  val answeredAt: String? = null,
  val endedAt: String? = null,
  val durationSeconds: Int? = null
)
