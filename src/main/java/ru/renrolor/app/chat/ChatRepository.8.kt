package ru.renrolor.app.chat

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.renrolor.app.core.SessionStore
import ru.renrolor.app.data.local.EncryptedDao
import ru.renrolor.app.network.CreateReportRequest
import ru.renrolor.app.network.MessageApi
import ru.renrolor.app.network.RealtimeSocketClient
import ru.renrolor.app.network.ReportsApi
import ru.renrolor.app.network.SetReactionRequest

// Repository for chat data: reactions, realtime connection start and stop,
// pending message sync, and abuse reports.
class ChatRepository(
    val dao: EncryptedDao,
    private val messageApi: MessageApi,
    private val reportsApi: ReportsApi,
    private val realtimeClient: RealtimeSocketClient,
    val sessionStore: SessionStore
) {
    private val startedRealtime = AtomicBoolean(false)
    /**
     * SupervisorJob keeps one failed job from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var pendingPollJob: Job? = null

    suspend fun setReaction(message: ChatMessage, emoji: String): Unit = withContext(Dispatchers.IO) {
        val token = sessionStore.accessToken() ?: throw IllegalStateException("Нет сессии")
        // A missing or blank server id falls back to the local id, and that same id keys the local
        // reaction update.
        val targetId = message.serverMessageId?.takeIf { it.isNotBlank() } ?: message.id
        val response = messageApi.setReaction("Bearer $token", SetReactionRequest(targetId, emoji))
        val reactions = response.reactions.map { MessageReaction(it.emoji, it.userIdHash) }
        val reactionsJson = reactionsToJson(reactions)
        dao.updateMessageReactions(targetId, reactionsJson)
    }

    fun startRealtimeSync() {
        // Cleanup is launched before the token check, so it runs even with no session, and its
        // failures are swallowed.
        scope.launch {
            runCatching { dao.clearLegacyChatsWithoutPairId() }
            runCatching { normalizeConversationIds() }
        }
        // Without a token there is no connection and no polling.
        val token = sessionStore.accessToken() ?: return
        realtimeClient.connect(
            accessToken = token,
            onMessage = { },
            onTyping = { },
            onReadReceipt = { },
            onMessagesDeleted = { },
            onReaction = { },
            onSession = { }
        )
        // Only the first start after a stop launches the sync and poll jobs, but connect above
        // still runs on every call.
        if (startedRealtime.compareAndSet(false, true)) {
            scope.launch {
                runCatching { syncPendingAndRedecrypt() }
            }
            // Poll for pending messages every 3 seconds while the scope is active
            pendingPollJob = scope.launch {
                while (isActive) {
                    // The delay comes first because the initial sync is launched separately above.
                    delay(3000)
                    runCatching { syncPendingAndRedecrypt() }
                }
            }
        }
    }

    fun stopRealtime() {
        pendingPollJob?.cancel()
        pendingPollJob = null
        // Clearing the flag lets the next startRealtimeSync launch polling again.
        startedRealtime.set(false)
        realtimeClient.disconnect()
    }

    suspend fun submitReport(
        conversationId: String,
        reportedUserIdHash: String,
        reason: String,
        details: String
    ): Map<String, Any?> = withContext(Dispatchers.IO) {
        val token = sessionStore.accessToken() ?: throw IllegalStateException("Сессия истекла")
        reportsApi.create(
            authorization = "Bearer $token",
            body = CreateReportRequest(
                reportedUserIdHash = reportedUserIdHash.trim().lowercase(),
                conversationId = conversationId,
                reason = reason,
                details = details.trim().takeIf { it.isNotBlank() }
            )
        )
    }

    suspend fun syncPending() = syncPendingAndRedecrypt(preferredConversationId = null)
}
