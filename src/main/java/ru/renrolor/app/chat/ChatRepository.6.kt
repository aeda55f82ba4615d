package ru.renrolor.app.chat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.renrolor.app.core.SessionStore
import ru.renrolor.app.data.local.ConversationPrefsEntity
import ru.renrolor.app.data.local.EncryptedDao
import ru.renrolor.app.network.DeleteConversationRequest
import ru.renrolor.app.network.MessageApi

class ChatRepository(
    private val dao: EncryptedDao,
    private val messageApi: MessageApi,
    private val sessionStore: SessionStore,
) {
    suspend fun clearLocalChats() {
        withContext(Dispatchers.IO) {
            dao.clearMessages()
            dao.clearSessions()
            dao.clearPeerPrivacy()
            dao.clearConversationPrefs()
        }
    }

    suspend fun listChats(): List<ChatSummary> = withContext(Dispatchers.IO) {
        val myHash = sessionStore.userIdHash().orEmpty()
        val muteByConv = mutableMapOf<String, Long>()
        val maskByConv = mutableMapOf<String, Boolean>()
        // Each conversation's prefs are added to the maps before its own toChatSummary call;
        // conversations without a prefs row get no entry.
        val chats = dao.chatSummaries().map { c ->
            dao.conversationPrefs(c.conversationId)?.let {
                muteByConv[c.conversationId] = it.mutedUntilEpochMs
                maskByConv[c.conversationId] = it.maskEnabled
            }
            toChatSummary(
                conversationId = c.conversationId,
                lastMessagePreview = c.lastMessagePreview,
                lastMessageAt = c.lastMessageAt,
                unreadCount = c.unreadCount,
                myHash = myHash,
                muteByConv = muteByConv,
                maskByConv = maskByConv,
            )
        }
        withPinnedSavedMessages(chats, myHash)
    }

    suspend fun deleteConversation(conversationId: String, peerHash: String, scope: String) {
        withContext(Dispatchers.IO) {
            val accessToken = sessionStore.accessToken()
            val request = DeleteConversationRequest(
                conversationId = conversationId,
                peerUserIdHash = peerHash.takeIf { it.isNotBlank() },
                scope = scope,
            )
            // For "both" a missing token throws before anything is deleted, and a failed server
            // call also propagates, so the local copy survives unless the peer's copy was removed
            // too.
            if (scope == "both") {
                val token = accessToken
                if (token == null) {
                    throw IllegalStateException("Нужен интернет, чтобы удалить чат у собеседника")
                }
                messageApi.deleteConversation("Bearer $token", request)
            } else if (accessToken != null) {
                // Server-side removal is best effort here; the local copy is deleted regardless.
                runCatching {
                    messageApi.deleteConversation("Bearer $accessToken", request)
                }
            }
            deleteConversationLocal(conversationId)
        }
    }

    suspend fun isConversationMuted(conversationId: String): Boolean = withContext(Dispatchers.IO) {
        // A conversation with no prefs row is checked with mutedUntil 0.
        val mutedUntil = dao.conversationPrefs(conversationId)?.mutedUntilEpochMs ?: 0L
        isMuteActive(mutedUntil, System.currentTimeMillis())
    }

    suspend fun isPeerScreenCaptureBlocked(peerUserIdHash: String): Boolean = withContext(Dispatchers.IO) {
        // Without a privacy row for the peer, capture is not blocked.
        dao.peerPrivacy(peerUserIdHash)?.blockScreenCapture == true
    }

    suspend fun enableChatMask(conversationId: String, pin: String) {
        withContext(Dispatchers.IO) {
            val now = System.currentTimeMillis()
            val pinHash = sha256(pin)
            // An existing row keeps its mute setting through copy; a new row starts with
            // mutedUntilEpochMs 0.
            val prefs = dao.conversationPrefs(conversationId)?.copy(
                maskEnabled = true,
                maskPinHash = pinHash,
                updatedAt = now,
            ) ?: ConversationPrefsEntity(
                conversationId = conversationId,
                mutedUntilEpochMs = 0L,
                maskEnabled = true,
                maskPinHash = pinHash,
                updatedAt = now,
            )
            dao.upsertConversationPrefs(prefs)
        }
    }

    suspend fun isConversationMasked(conversationId: String): Boolean = withContext(Dispatchers.IO) {
        dao.conversationPrefs(conversationId)?.maskEnabled == true
    }

    suspend fun disableChatMask(conversationId: String, pin: String): Boolean = withContext(Dispatchers.IO) {
        // Returns false when no prefs row exists, true when the mask is already off, and false
        // when the mask is on but no PIN hash is stored, because no PIN can then match.
        val prefs = dao.conversationPrefs(conversationId) ?: return@withContext false
        if (!prefs.maskEnabled) return@withContext true
        val expected = prefs.maskPinHash ?: return@withContext false
        if (expected != sha256(pin)) return@withContext false
        dao.upsertConversationPrefs(
            prefs.copy(
                maskEnabled = false,
                maskPinHash = null,
                updatedAt = System.currentTimeMillis(),
            ),
        )
        true
    }

}
