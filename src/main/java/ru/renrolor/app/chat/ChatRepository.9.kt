package ru.renrolor.app.chat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import ru.renrolor.app.data.local.EncryptedDao

class ChatRepository(
    private val dao: EncryptedDao,
    private val inboundMutex: Mutex
) {
    suspend fun syncPendingAndRedecrypt(preferredConversationId: String?): Unit =
        withContext(Dispatchers.IO) {
            // The whole sync runs under inboundMutex, so pulling, deleting, re-decrypting and
            // reaction sync never interleave with other holders of the same lock.
            inboundMutex.withLock {
                pullAndIngestPendingLocked()
                pullAndApplyPendingDeletesLocked()
                // A null or blank preferred id falls back to every stored conversation.
                val conversationIds = if (!preferredConversationId.isNullOrBlank()) {
                    listOf(preferredConversationId)
                } else {
                    dao.allConversationIds()
                }
                // Decryption is retried over several passes.
                repeat(4) {
                    conversationIds.forEach { redecryptFailedMessagesLocked(it) }
                }
                // A failed reaction sync for one conversation does not stop the others.
                conversationIds.forEach { runCatching { syncReactionsLocked(it) } }
            }
        }

    suspend fun verifyChatMaskPin(conversationId: String, pin: String): Boolean = withContext(Dispatchers.IO) {
        val prefs = dao.conversationPrefs(conversationId) ?: return@withContext false
        // A conversation without a mask accepts any PIN. Missing prefs or a missing hash reject
        // every PIN.
        if (!prefs.maskEnabled) return@withContext true
        val expected = prefs.maskPinHash ?: return@withContext false
        expected == sha256(pin)
    }

    suspend fun wipePeerConversations(peerUserIdHash: String): Unit = withContext(Dispatchers.IO) {
        wipePeerConversationsLocked(peerUserIdHash)
    }

    data class DecryptedContent(
        val text: String,
        val reply: ReplyMeta?
    )

    data class ReplyMeta(
        val messageId: String,
        val preview: String,
        val isOutgoing: Boolean
    )

    companion object {
        fun isSavedConversation(conversationId: String, userIdHash: String): Boolean {
            val user = userIdHash.trim().lowercase()
            if (user.isBlank()) return false
            // Case and surrounding spaces are ignored, so " AB " matches "ab:ab". A blank user
            // never matches.
            return conversationId.trim().lowercase() == "$user:$user"
        }

        fun savedConversationId(userIdHash: String): String {
            val user = userIdHash.trim().lowercase()
            return "$user:$user"
        }
    }
}
