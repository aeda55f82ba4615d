package ru.renrolor.app.chat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import ru.renrolor.app.calls.CallEndedPayload
import ru.renrolor.app.core.SessionStore
import ru.renrolor.app.crypto.E2eeSessionManager
import ru.renrolor.app.data.local.EncryptedDao
import ru.renrolor.app.data.local.EncryptedMessageEntity
import ru.renrolor.app.network.MessageApi
import ru.renrolor.app.network.SendMessageRequest
import w6.c_2
import java.util.UUID

// This excerpt of ChatRepository covers marking conversations read, listing and streaming
// messages, muting, recording ended calls, peer screen capture, redecryption and sending.
// Members it uses from the rest of the class:
//   private fun buildConversationId(userIdHash: String, peerHash: String): String
//   private suspend fun redecryptFailedMessagesLocked(conversationId: String)
//   private suspend fun resolveRecipientHash(conversationId: String, recipientHash: String, myUserIdHash: String): String
//   fun toChatMessage(entity: EncryptedMessageEntity): ChatMessage
//   suspend fun upsertPeerScreenCapture(peerUserIdHash: String, blocked: Boolean)
class ChatRepository(
    private val dao: EncryptedDao,
    private val messageApi: MessageApi,
    private val sessionStore: SessionStore,
    private val e2eeSessionManager: E2eeSessionManager
) {
    private val inboundMutex = Mutex()
    private val emptyRecipientError = "Получатель не определён"

    suspend fun markConversationRead(conversationId: String): Unit = withContext(Dispatchers.IO) {
        dao.markConversationRead(conversationId)
    }

    suspend fun messages(conversationId: String): List<ChatMessage> = withContext(Dispatchers.IO) {
        dao.messagesByConversation(conversationId).map { toChatMessage(it) }
    }

    /**
     * The mapping runs in the collector's context, not on Dispatchers.IO.
     */
    fun messagesFlow(conversationId: String): Flow<List<ChatMessage>> {
        return dao.messagesByConversationFlow(conversationId).map { entities: List<EncryptedMessageEntity> ->
            entities.map { all ->
                toChatMessage(all)
            }
        }
    }

    suspend fun muteConversation(conversationId: String, durationMs: Long?): Unit = withContext(Dispatchers.IO) {
        dao.setConversationMute(conversationId, durationMs)
    }

    suspend fun recordCallEnded(ended: CallEndedPayload, isOutgoing: Boolean): Unit = withContext(Dispatchers.IO) {
        val myHash = sessionStore.userIdHash().orEmpty()
        if (myHash.isBlank()) return@withContext
        val callerHash = ended.callerUserHash.orEmpty().ifBlank { ended.fromUserHash }
        val calleeHash = ended.calleeUserHash.orEmpty().ifBlank { ended.toUserHash }
        // When neither side matches this user, the call direction picks the peer.
        val peerHash = when {
            myHash == callerHash -> calleeHash
            myHash == calleeHash -> callerHash
            isOutgoing -> calleeHash.ifBlank { ended.toUserHash }
            else -> callerHash.ifBlank { ended.fromUserHash }
        }.orEmpty()
        // A call with no resolvable peer is not recorded, and neither is one without a signed-in
        // user.
        if (peerHash.isBlank()) return@withContext
        val conversationId = buildConversationId(myHash, peerHash)
        val text = when (ended.reason) {
            "canceled" -> if (isOutgoing) "Исходящий звонок · не отвечен" else "Пропущенный звонок"
            "rejected" -> if (isOutgoing) "Исходящий звонок · отклонён" else "Пропущенный звонок · отклонён"
            "missed" -> "Пропущенный звонок"
            "connection_failed" -> if (isOutgoing) "Исходящий звонок · не удалось соединиться" else "Звонок не удался"
            "busy", "already_in_call" -> if (isOutgoing) "Исходящий звонок · занято" else "Пропущенный звонок · занято"
            else -> {
                // Negative durations count as zero, and zero is shown as unanswered.
                val sec = ended.durationSeconds.coerceAtLeast(0)
                val prefix = if (isOutgoing) "Исходящий звонок" else "Входящий звонок"
                if (sec <= 0) {
                    if (isOutgoing) "Исходящий звонок · не отвечен" else "Пропущенный звонок"
                } else {
                    // Minutes do not wrap into hours: 125 s gives "02:05" and 3725 s gives
                    // "62:05".
                    val m = sec / 60
                    val s = sec % 60
                    "$prefix · ${"%02d:%02d".format(m, s)}"
                }
            }
        }
        // Stored with empty ciphertext, status 1, unread and the call's end time. Incoming calls
        // still use this user as sender.
        dao.saveMessage(
            EncryptedMessageEntity(
                UUID.randomUUID().toString(), conversationId, myHash, null, null,
                "", text, isOutgoing, 1, ended.endedAt,
                isRead = false,
                replyToMessageId = null,
                replyToPreview = null,
                replyToIsOutgoing = false
            )
        )
    }

    suspend fun redecryptFailedMessages(conversationId: String) = withContext(Dispatchers.IO) {
        inboundMutex.withLock { redecryptFailedMessagesLocked(conversationId) }
    }

    suspend fun rememberPeerScreenCapture(peerUserIdHash: String, blocked: Boolean) = withContext(Dispatchers.IO) {
        upsertPeerScreenCapture(peerUserIdHash, blocked)
    }

    suspend fun sendMessage(conversationId: String, recipientHash: String, text: String, replyTo: ChatMessage?): Unit = withContext(Dispatchers.IO) {
        // Both saves share this timestamp and clientMessageId, so the sent row keeps the pending
        // row's id and position.
        val now = System.currentTimeMillis()
        val clientMessageId = UUID.randomUUID().toString()
        val senderHash = sessionStore.userIdHash().orEmpty()
        val resolvedRecipientHash = resolveRecipientHash(conversationId, recipientHash, senderHash)
        // Fails before anything is stored, so a blank recipient leaves no local row.
        check(resolvedRecipientHash.isNotBlank()) { emptyRecipientError }
        // Rebuilt from sender and resolved recipient, so both saves can land in a different
        // conversation than the one passed in.
        val effectiveConversationId = buildConversationId(senderHash, resolvedRecipientHash)
        val isSelfChat = resolvedRecipientHash == senderHash
        // The preview is capped at 80 characters and is null when there is no reply or the replied
        // message has no text.
        val replyPreview = replyTo?.text?.take(80)

        // Status 0: stored locally, not yet sent
        dao.saveMessage(
            EncryptedMessageEntity(
                clientMessageId, effectiveConversationId, senderHash, null, null,
                "{\"ciphertext\":\"pending\"}", text, true, 0, now,
                isRead = true,
                replyToMessageId = replyTo?.id,
                replyToPreview = replyPreview,
                replyToIsOutgoing = replyTo?.isOutgoing == true
            )
        )

        // Only replies get the wrapped form, so the encrypted plaintext has two shapes: the
        // wrapped reply or the bare text.
        val plaintextPayload = if (replyTo != null) {
            c_2().apply {
                j(text, "text")
                j(c_2().apply {
                    j(replyTo.id, "messageId")
                    j(replyPreview ?: "", "preview")
                    j(replyTo.isOutgoing, "isOutgoing")
                }, "replyTo")
            }.toString()
        } else text

        // The pending row is already saved, so an expired session throws and leaves it at status
        // 0.
        val accessToken = sessionStore.accessToken() ?: throw IllegalStateException("Сессия истекла")
        val encrypted = e2eeSessionManager.encryptOutgoing(
            accessToken = "Bearer $accessToken", conversationId = effectiveConversationId,
            peerUserIdHash = resolvedRecipientHash, plaintext = plaintextPayload
        )
        // The reply id and direction are added after encryption, so they sit beside the encrypted
        // fields rather than inside them. The preview is not included here.
        val payload = encrypted.toMutableMap()
        if (replyTo != null) {
            payload["replyTo"] = mapOf(
                "messageId" to replyTo.id,
                "isOutgoing" to replyTo.isOutgoing
            )
        }
        // The stored copy is the same map that is sent.
        val serialized = c_2(payload).toString()

        // If this call throws, the row stays at status 0 with the pending placeholder.
        val response = messageApi.sendMessage(
            "Bearer $accessToken",
            SendMessageRequest(resolvedRecipientHash, effectiveConversationId, payload)
        )

        // Status 1: sent; 2 for messages to oneself
        dao.saveMessage(
            EncryptedMessageEntity(
                clientMessageId, effectiveConversationId, senderHash, null, response.messageId,
                serialized, text, true, if (isSelfChat) 2 else 1, now,
                isRead = true,
                replyToMessageId = replyTo?.id,
                replyToPreview = replyPreview,
                replyToIsOutgoing = replyTo?.isOutgoing == true
            )
        )
    }
}
