package ru.renrolor.app.chat

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.UUID
import ru.renrolor.app.core.SessionStore
import ru.renrolor.app.data.local.EncryptedDao
import ru.renrolor.app.data.local.EncryptedMessageEntity
import ru.renrolor.app.network.RealtimeSocketClient
import w6.c_2

class ChatRepository(
    internal val dao: EncryptedDao,
    internal val sessionStore: SessionStore,
    private val realtimeClient: RealtimeSocketClient,
    private val userHashRegex: Regex
) {
    private val inboundMutex = Mutex()

    private suspend fun ingestIncomingLocked(
        messageId: String,
        conversationId: String,
        sender: String,
        senderName: String?,
        envelopeRaw: String,
        createdAt: Long,
        senderScreenCaptureBlocked: Boolean,
        deliveredStatusWhenNewIncoming: Int
    ) {
        if (conversationId.isNullOrBlank() || messageId.isNullOrBlank()) return

        val existingById = dao.messageById(messageId)
        // An incoming row uses messageId for both its own id and its server id, so either lookup
        // finds an earlier copy.
        val existing = existingById ?: dao.messageByServerId(messageId)
        if (existing != null) {
            val needsRetry = DecryptMarkers.needsRetry(existing.messagePreview)
            // An already decoded duplicate is just acknowledged again and left unchanged.
            if (!needsRetry) {
                realtimeClient.emitDelivered(messageId)
                return
            }
            val envelopeForDecrypt =
                existing.envelopeJson.ifBlank { envelopeRaw }
            val decrypted = decryptIncomingContent(conversationId, envelopeForDecrypt)
            val preview = decrypted.text
            val recheckRetry = DecryptMarkers.needsRetry(preview)
            if (!recheckRetry) {
                val parsedReply =
                    decrypted.reply ?: parseReplyMeta(envelopeForDecrypt)
                dao.saveMessage(
                    existing.copy(
                        envelopeJson = envelopeForDecrypt,
                        messagePreview = preview,
                        replyToMessageId = parsedReply?.messageId ?: existing.replyToMessageId,
                        replyToPreview = parsedReply?.preview ?: existing.replyToPreview,
                        replyToIsOutgoing = parsedReply?.isOutgoing ?: existing.replyToIsOutgoing
                    )
                )
            }
            // Never ack delivered while body is still a placeholder.
            val stillRetry = DecryptMarkers.needsRetry(preview)
            if (!stillRetry) {
                realtimeClient.emitDelivered(messageId)
            }
            return
        }
        val decrypted = decryptIncomingContent(conversationId, envelopeRaw)
        val parsedReply = decrypted.reply ?: parseReplyMeta(envelopeRaw)
            if (!sender.isNullOrBlank()) {
            upsertPeerScreenCapture(sender, senderScreenCaptureBlocked)
            }
        dao.saveMessage(
            EncryptedMessageEntity(
                id = messageId,
                conversationId = conversationId,
                senderUserIdHash = sender,
                senderDisplayName = senderName,
                serverMessageId = messageId,
                envelopeJson = envelopeRaw,
                messagePreview = decrypted.text,
                isOutgoing = false,
                deliveredStatus = deliveredStatusWhenNewIncoming,
                timestamp = createdAt,
                senderScreenCaptureBlocked = senderScreenCaptureBlocked,
                false,
                replyToMessageId = parsedReply?.messageId,
                replyToPreview = parsedReply?.preview,
                replyToIsOutgoing = parsedReply?.isOutgoing ?: false
            )
        )
        // A new message is saved even when decoding failed, but delivery is not acknowledged, so a
        // redelivery can retry it through the existing-row path.
        if (!DecryptMarkers.needsRetry(decrypted.text)) {
            realtimeClient.emitDelivered(messageId)
        }
    }

    internal suspend fun ingestSocketPayload(raw: String) {
        // The lock covers the whole lookup-then-save, so two copies of one message arriving
        // together cannot both pass the existence check and insert twice.
        inboundMutex.withLock {
        val payload = c_2(raw)
        val me = sessionStore.userIdHash().orEmpty()
        // Without a server id a random one is made, so replays of such a payload are never matched
        // as duplicates.
        val messageId = payload.i("id", "").ifBlank { UUID.randomUUID().toString() }
        val conversationId = payload.i("conversationId", "")
        val sender = payload.i("senderUserIdHash", "")
            // A blank sender never counts as our own, even when no user hash is stored.
            if (sender.isNotBlank() && sender == me) {
                // Own messages echoed back by the server are only acknowledged, not ingested.
                if (messageId.isNotBlank() && conversationId.isNotBlank()) {
                acknowledgeOwnEcho(conversationId, messageId)
                }
                return
            }
        // With no envelope field, the whole raw payload is kept as the envelope.
        val envelopeRaw = payload.h("envelope")?.toString() ?: raw
        val senderName = payload.i("senderDisplayName", "").ifBlank { null }
        val createdAt = parseServerTimestamp(payload.i("createdAt", ""))
        // A missing or unreadable flag is treated as not blocked.
        val senderScreenCaptureBlocked = try {
            payload.b("senderScreenCaptureBlocked")
        } catch (e: Exception) {
            false
        }
            ingestIncomingLocked(
                messageId = messageId,
                conversationId = conversationId,
                sender = sender,
                senderName = senderName,
                envelopeRaw = envelopeRaw,
                createdAt = createdAt,
                senderScreenCaptureBlocked = senderScreenCaptureBlocked,
                deliveredStatusWhenNewIncoming = 1
            )
        }
    }

    // A mute end of -1 means the mute never expires.
    private fun isMuteActive(mutedUntil: Long, now: Long): Boolean {
        // Equality counts as expired: mutedUntil 1000 at now 1000 is not muted.
        return mutedUntil == -1L || mutedUntil > now
    }

    private fun isValidUserHash(value: String): Boolean {
        return userHashRegex.matches(value)
    }

}
