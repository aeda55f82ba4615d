/*
 * Declares storage for session keys, encrypted messages, peer privacy and conversation prefs,
 * keyed by conversation id or user id hash. One-off reads and writes are suspend functions, and
 * the Flow methods give streams that callers collect to follow changes. A message can be found by
 * local id or by server id, and setServerMessageId links the two.
 */
package ru.renrolor.app.data.local

import kotlinx.coroutines.flow.Flow

interface EncryptedDao {
    suspend fun saveSession(entity: SessionKeyEntity)

    suspend fun sessionByConversation(conversationId: String): SessionKeyEntity?

    suspend fun deleteSessionByConversation(conversationId: String)

    /**
     * Takes the same old and new id pair as moveConversation, so a caller re-keying a chat can
     * pass it to both.
     */
    suspend fun moveSession(oldConversationId: String, newConversationId: String)

    suspend fun clearSessions()

    suspend fun saveMessage(entity: EncryptedMessageEntity)

    suspend fun upsertPeerPrivacy(entity: PeerPrivacyEntity)

    suspend fun upsertConversationPrefs(entity: ConversationPrefsEntity)

    suspend fun moveConversation(oldConversationId: String, newConversationId: String)

    suspend fun deleteConversationMessages(conversationId: String)

    suspend fun deleteConversationPrefs(conversationId: String)

    /**
     * Takes the caller's own user id hash alongside the conversation id, and the result is
     * nullable.
     */
    suspend fun lastPeerHash(conversationId: String, myUserIdHash: String): String?

    suspend fun anyPeerBlocksScreenCapture(): Boolean

    suspend fun lastPeerDisplayName(conversationId: String): String?

    suspend fun peerScreenCaptureBlocked(userIdHash: String): Boolean?

    suspend fun messagesByConversation(conversationId: String): List<EncryptedMessageEntity>

    /**
     * This is the Flow form of messagesByConversation for the same conversation id.
     */
    fun messagesByConversationFlow(conversationId: String): Flow<List<EncryptedMessageEntity>>

    suspend fun peerPrivacy(userIdHash: String): PeerPrivacyEntity?

    suspend fun conversationPrefs(conversationId: String): ConversationPrefsEntity?

    suspend fun updateMessageStatusByLocalId(localId: String, status: Int)

    /**
     * Status is an Int code, the same type used by the local-id update.
     */
    suspend fun updateMessageStatusByServerId(serverMessageId: String, status: Int)

    suspend fun hasMessageById(id: String): Boolean

    suspend fun hasMessageByServerId(serverMessageId: String): Boolean

    suspend fun messageById(id: String): EncryptedMessageEntity?

    suspend fun messageByServerId(serverMessageId: String): EncryptedMessageEntity?

    suspend fun clearMessages()

    suspend fun clearLegacyChatsWithoutPairId()

    suspend fun updateMessagePreview(id: String, preview: String)

    suspend fun updateMessageReactions(id: String, reactionsJson: String)

    /**
     * After this call, the message is also reachable through hasMessageByServerId and
     * messageByServerId.
     */
    suspend fun setServerMessageId(localId: String, serverMessageId: String)

    suspend fun markConversationRead(conversationId: String)

    /**
     * Returns null when the conversation has no such message.
     */
    suspend fun latestPendingOutgoing(conversationId: String): EncryptedMessageEntity?

    suspend fun clearPeerPrivacy()

    suspend fun clearConversationPrefs()

    suspend fun allConversationIds(): List<String>

    /** Messages of a conversation whose text is one of the given placeholder markers. */
    suspend fun messagesNeedingRedecrypt(
        conversationId: String,
        encryptedPlaceholder: String = "[Зашифрованное сообщение]",
        retryMarker: String = "[decrypt_retry]",
        legacyOpaque: String = "[Сообщение]",
    ): List<EncryptedMessageEntity>

    /**
     * This is a one-off read, and chatSummariesFlow gives the same rows as a stream.
     */
    suspend fun chatSummaries(): List<ChatSummaryRow>

    fun chatSummariesFlow(): Flow<List<ChatSummaryRow>>

    /**
     * This is the stream form of anyPeerBlocksScreenCapture.
     */
    fun anyPeerBlocksScreenCaptureFlow(): Flow<Boolean>

    fun peerPrivacyFlow(): Flow<List<PeerPrivacyEntity>>

    fun conversationPrefsFlow(): Flow<List<ConversationPrefsEntity>>
}
