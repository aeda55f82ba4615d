package ru.renrolor.app.chat

import ru.renrolor.app.calls.CallEndedPayload
import ru.renrolor.app.data.local.EncryptedMessageEntity
import w6.c_2

/** Сохраняет итог звонка как служебную плитку в чате. */
internal class RecordCallEndedAction(
    private val ended: CallEndedPayload,
    private val repository: ChatRepository,
    private val isOutgoing: Boolean,
) {
    suspend fun run() {
        val conversationId = ended.conversationId.trim()
        if (conversationId.isBlank() || ended.callId.isBlank()) return
        val messageId = "call:${ended.callId}"
        if (repository.dao.hasMessageById(messageId)) return
        val preview = repository.formatCallHistoryPreview(ended)
        val ownHash = repository.sessionStore.userIdHash().orEmpty()
        val senderHash = if (isOutgoing) ownHash else ended.callerHash
        repository.dao.saveMessage(
            EncryptedMessageEntity(
                messageId,
                conversationId,
                senderHash,
                null,
                "call:${ended.callId}",
                c_2().apply {
                    j("call_event", "type")
                    j(ended.callId, "callId")
                    j(ended.state, "state")
                    j(ended.endReason, "endReason")
                    j(ended.durationSeconds, "durationSeconds")
                }.toString(),
                preview,
                isOutgoing,
                2,
                System.currentTimeMillis(),
                false,
                true,
            ),
        )
    }
}
