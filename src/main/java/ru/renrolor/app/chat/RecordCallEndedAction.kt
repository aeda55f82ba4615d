/*
 * Stores a finished call as one message row per call id. The row body is JSON with the call's
 * type, state, end reason and duration.
 */
package ru.renrolor.app.chat

import org.json.JSONObject
import ru.renrolor.app.calls.CallEndedPayload
import ru.renrolor.app.data.local.EncryptedMessageEntity

/** Сохраняет итог звонка как служебную плитку в чате. */
internal class RecordCallEndedAction(
    private val ended: CallEndedPayload,
    private val repository: ChatRepository,
    private val isOutgoing: Boolean,
) {
    suspend fun run() {
        val conversationId = ended.conversationId.trim()
        // A blank conversation or call id writes nothing.
        if (conversationId.isBlank() || ended.callId.isBlank()) return
        val messageId = "call:${ended.callId}"
        // Because the row id is derived from the call id, a repeated end event for the same call
        // finds the row and returns early.
        if (repository.dao.hasMessageById(messageId)) return
        val preview = repository.formatCallHistoryPreview(ended)
        val ownHash = repository.sessionStore.userIdHash().orEmpty()
        // An outgoing call is attributed to the local user's hash, which is empty when the session
        // has none. An incoming call is attributed to the caller.
        val senderHash = if (isOutgoing) ownHash else ended.callerHash
        repository.dao.saveMessage(
            EncryptedMessageEntity(
                messageId,
                conversationId,
                senderHash,
                null,
                "call:${ended.callId}",
                JSONObject().apply {
                    put("type", "call_event")
                    put("callId", ended.callId)
                    put("state", ended.state)
                    put("endReason", ended.endReason)
                    put("durationSeconds", ended.durationSeconds)
                }.toString(),
                preview,
                isOutgoing,
                MessageDeliveryStatus.DELIVERED,
                System.currentTimeMillis(),
                false,
                true,
            ),
        )
    }
}
