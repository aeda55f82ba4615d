package ru.renrolor.app.chat

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.mapLatest
import org.json.JSONObject
import ru.renrolor.app.core.SessionStore
import ru.renrolor.app.data.local.EncryptedDao
import ru.renrolor.app.data.local.PeerPrivacyEntity

class ChatRepository(
    private val sessionStore: SessionStore,
    private val dao: EncryptedDao
) {
    private suspend fun toChatSummary(
        conversationId: String,
        lastMessagePreview: String,
        lastMessageAt: Long,
        unreadCount: Int,
        myHash: String,
        muteByConv: Map<String, Long>,
        maskByConv: Map<String, Boolean> = emptyMap()
    ): ChatSummary {
        val isSaved = isSavedConversation(conversationId, myHash)
        val peerHash = resolvePeerHashFromConversation(conversationId, myHash)
        val mutedUntil = muteByConv[conversationId] ?: 0L
        // A missing pref row counts as mask off.
        val maskEnabled = maskByConv[conversationId] == true
        val title =
            when {
                isSaved -> "Избранное"
                else -> {
                    val storedName = dao.lastPeerDisplayName(conversationId)
                    // take(8) shows at most the first 8 characters of the id, and shorter ids in
                    // full.
                    if (storedName.isNullOrBlank()) "Диалог ${conversationId.take(8)}" else storedName
                }
            }
        // When masking is on, the real preview is never exposed in the list.
        val previewText = if (maskEnabled) {
            "Защищённый чат"
        } else {
            displayPreview(lastMessagePreview)
        }
        return ChatSummary(
            conversationId = conversationId,
            title = title,
            lastMessagePreview = previewText,
            lastMessageAt = lastMessageAt,
            unreadCount = if (isSaved) 0 else unreadCount,
            peerBlocksScreenCapture = if (isSaved || peerHash == null) {
                false
            } else {
                dao.peerScreenCaptureBlocked(peerHash) ?: false
            },
            isSavedMessages = isSaved,
            isMuted = isMuteActive(mutedUntil, System.currentTimeMillis()),
            maskEnabled = maskEnabled
        )
    }

    private fun unwrapReplyPlaintext(plain: String): DecryptedContent {
        try {
            val json = JSONObject(plain)
            // JSON without "text" is treated as a plain message, not as a reply wrapper.
            if (!json.has("text")) return DecryptedContent(plain, null)
            val text = json.optString("text", "")
            val replyJson = json.optJSONObject("replyTo")
            val replyMeta = if (replyJson != null) {
                ReplyMeta(
                    replyToMessageId = replyJson.optString("messageId", ""),
                    preview = replyJson.optString("preview", ""),
                    isOutgoing = replyJson.optBoolean("isOutgoing", false)
                )
            } else {
                null
            }
            // A blank "text" falls back to the whole raw plaintext rather than showing an empty
            // message.
            return DecryptedContent(text = text.ifBlank { plain }, replyTo = replyMeta)
        } catch (_: Throwable) {
            return DecryptedContent(plain, null)
        }
    }

    suspend fun upsertPeerScreenCapture(peerUserIdHash: String, blocked: Boolean) {
        // Stored lowercased and trimmed so it matches the lowercased keys in chatsFlow; a blank
        // hash is ignored and nothing is written.
        val h = peerUserIdHash.lowercase().trim()
        if (h.isBlank()) return
        dao.upsertPeerPrivacy(
            PeerPrivacyEntity(
                userIdHash = h,
                screenCaptureBlocked = blocked,
                updatedAt = System.currentTimeMillis()
            )
        )
    }

    private fun withPinnedSavedMessages(
        chats: List<ChatSummary>,
        myHash: String
    ): List<ChatSummary> {
        // Without a user hash the saved chat's id cannot be derived, so the list is returned
        // unpinned.
        if (myHash.isBlank()) return chats
        val savedId = savedConversationId(myHash)
        // Matching by flag or by id finds the saved chat even when only one of them marks it.
        val existing = chats.find { it.isSavedMessages || it.conversationId == savedId }
        val pinned = existing?.copy(
            title = "Избранное",
            unreadCount = 0,
            isSavedMessages = true
        ) ?: ChatSummary(
            conversationId = savedId,
            title = "Избранное",
            lastMessagePreview = "Ваши заметки",
            lastMessageAt = 0L,
            unreadCount = 0,
            isSavedMessages = true
        )
        // Drops every row that is the saved chat by flag or by id, so the pinned entry appears
        // exactly once and always first.
        val others = chats.filterNot { it.isSavedMessages || it.conversationId == savedId }
        return listOf(pinned) + others
    }

    fun anyPeerBlocksScreenCaptureFlow(): Flow<Boolean> = dao.anyPeerBlocksScreenCaptureFlow()

    /**
     * mapLatest cancels the mapping still running for an older emission whenever any of the three
     * DAO flows emits, so the suspending per-chat name lookups never publish a stale list.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun chatsFlow(): Flow<List<ChatSummary>> =
        combine(
            dao.chatSummariesFlow(),
            dao.peerPrivacyFlow(),
            dao.conversationPrefsFlow()
        ) { baseChats, privacyRows, prefRows ->
            Triple(baseChats, privacyRows, prefRows)
        }.mapLatest { (baseChats, privacyRows, prefRows) ->
            val myHash = sessionStore.userIdHash().orEmpty()
            // Keys are lowercased because the lookup below uses a lowercased peer hash, so stored
            // rows with mixed case still match.
            val privacyByPeer = privacyRows.associate {
                it.userIdHash.lowercase() to it.screenCaptureBlocked
            }
            val muteByConv = prefRows.associate { it.conversationId to it.mutedUntilEpochMs }
            val maskByConv = prefRows.associate { it.conversationId to it.maskEnabled }
            // One timestamp for the whole emission keeps the mute state of every row consistent.
            val now = System.currentTimeMillis()
            baseChats.map { chat ->
                val peerHash = resolvePeerHashFromConversation(chat.conversationId, myHash)
                    ?.lowercase()
                val isSaved = isSavedConversation(chat.conversationId, myHash)
                val mutedUntil = muteByConv[chat.conversationId] ?: 0L
                val maskEnabled = maskByConv[chat.conversationId] == true
                val displayTitle = when {
                    isSaved -> "Избранное"
                    else -> {
                        val storedName = dao.lastPeerDisplayName(chat.conversationId)
                        if (storedName.isNullOrBlank()) {
                            "Диалог ${chat.conversationId.take(8)}"
                        } else {
                            storedName
                        }
                    }
                }
                val previewText = if (maskEnabled) {
                    "Защищённый чат"
                } else {
                    displayPreview(chat.lastMessagePreview)
                }
                ChatSummary(
                    conversationId = chat.conversationId,
                    title = displayTitle,
                    lastMessagePreview = previewText,
                    lastMessageAt = chat.lastMessageAt,
                    unreadCount = if (isSaved) 0 else chat.unreadCount,
                    peerBlocksScreenCapture = !isSaved && peerHash != null && (privacyByPeer[peerHash] == true),
                    isSavedMessages = isSaved,
                    isMuted = isMuteActive(mutedUntil, now),
                    maskEnabled = maskEnabled
                )
            }.let { withPinnedSavedMessages(it, myHash) }
        }

}
