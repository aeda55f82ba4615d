package ru.renrolor.app.chat

import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import ru.renrolor.app.core.SessionStore
import ru.renrolor.app.data.local.EncryptedDao
import ru.renrolor.app.data.local.EncryptedMessageEntity
import ru.renrolor.app.network.MessageApi
import ru.renrolor.app.network.RealtimeSocketClient

class ChatRepository(
    private val dao: EncryptedDao,
    private val messageApi: MessageApi,
    private val sessionStore: SessionStore,
    private val realtimeClient: RealtimeSocketClient,
    private val scope: CoroutineScope
) {
    // Retries decryption of stored messages that previously failed and acknowledges the recovered ones.
    private suspend fun redecryptFailedMessagesLocked(conversationId: String) {
        val failedMessages = dao.messagesNeedingRedecrypt(conversationId).sortedBy { it.createdAtEpochMs }
        failedMessages.forEach { row ->
            val parsed = decryptIncomingContent(conversationId, row.envelopeJson)
            // A row that still fails is skipped without being saved or acknowledged, so it stays
            // in the retry set for the next pass.
            val recovered = !DecryptMarkers.needsRetry(parsed.text)
            if (!recovered) {
                return@forEach
            }
            // When the decrypted envelope carries no reply, the stored reply fields are kept.
            dao.saveMessage(
                row.copy(
                    decryptedText = parsed.text,
                    replyToMessageId = parsed.reply?.messageId ?: row.replyToMessageId,
                    replyToPreview = parsed.reply?.preview ?: row.replyToPreview,
                    replyToIsOutgoing = parsed.reply?.isOutgoing ?: row.replyToIsOutgoing
                )
            )
            // Prefers the server id and falls back to the local id. If both are blank, nothing is
            // acknowledged.
            val targetServerId = row.serverMessageId?.takeIf { it.isNotBlank() } ?: row.id
            if (targetServerId.isNotBlank()) {
                realtimeClient.emitDelivered(targetServerId)
            }
        }
    }

    private fun resolvePeerHashFromConversation(conversationId: String, myHash: String): String? {
        val me = myHash.trim().lowercase()
        val parts = conversationId.lowercase().split(":").filter { it.isNotBlank() }
        if (parts.size < 2) return null
        // A conversation whose two parts are both this user is the self chat, so the peer is this
        // user.
        if (parts[0] == me && parts[1] == me) {
            return me
        }
        // For "a:b" with me = "b", this returns "a".
        return parts.firstOrNull { it != me }
    }

    private suspend fun resolveRecipientHash(
        conversationId: String,
        recipientHash: String,
        myUserIdHash: String
    ): String {
        val me = myUserIdHash.trim().lowercase()
        val given = recipientHash.trim().lowercase()
        // A valid explicit recipient takes precedence over anything derived from the conversation.
        if (isValidUserHash(given)) {
            return given
        }
        if (isSavedConversation(conversationId, me)) {
            return me
        }

        val parts = conversationId.split(":")
        if (parts.size == 2) {
            val left = parts[0].trim().lowercase()
            val right = parts[1].trim().lowercase()
            if (left == me && right == me && isValidUserHash(me)) {
                return me
            }
            if (left == me && isValidUserHash(right)) {
                return right
            }
            if (right == me && isValidUserHash(left)) {
                return left
            }
        }

        // Fall back to the last peer seen in this conversation's history.
        val fromHistory = dao.lastPeerHash(conversationId, myUserIdHash).orEmpty().trim().lowercase()
        // An empty string means no recipient could be resolved.
        return if (isValidUserHash(fromHistory)) fromHistory else ""
    }

    private fun sha256(value: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(value.toByteArray())
        // Two lowercase hex digits per byte give a 64-character string.
        return digest.joinToString("") { "%02x".format(it) }
    }

    private suspend fun syncReactionsLocked(conversationId: String) {
        // Without an access token, the sync is skipped silently.
        val header = sessionStore.accessToken()?.let { "Bearer $it" } ?: return
        // A failed request counts as no reactions, so stored reactions stay unchanged.
        val reactions = runCatching { messageApi.listReactions(header, conversationId) }.getOrDefault(emptyList())
        reactions.forEach { item ->
            val json = reactionsToJson(item.reactions.map { MessageReaction(it.emoji, it.userIdHash) })
            dao.updateMessageReactions(item.messageId, json)
        }
    }

    private fun EncryptedMessageEntity.toChatMessage(): ChatMessage {
        return ChatMessage(
            id = id,
            conversationId = conversationId,
            text = displayPreview(messagePreview),
            isOutgoing = isOutgoing,
            createdAtEpochMs = createdAtEpochMs,
            status = messageStatus,
            senderDisplayName = senderDisplayName,
            replyToMessageId = replyToMessageId,
            replyToPreview = replyToPreview,
            replyToIsOutgoing = replyToIsOutgoing,
            reactions = parseReactionsJson(reactionsJson),
            serverMessageId = serverMessageId
        )
    }
}
