package ru.renrolor.app.chat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.sync.Mutex
import java.util.concurrent.atomic.AtomicBoolean
import ru.renrolor.app.calls.CallEndedPayload
import ru.renrolor.app.core.SessionStore
import ru.renrolor.app.crypto.E2eeSessionManager
import ru.renrolor.app.data.local.EncryptedDao
import ru.renrolor.app.network.ApiFactory
import ru.renrolor.app.network.MessageApi
import ru.renrolor.app.network.RealtimeSocketClient
import ru.renrolor.app.network.ReportsApi
import w6.a_2
import w6.c_2

class ChatRepository(
    internal val dao: EncryptedDao,
    private val messageApi: MessageApi,
    internal val sessionStore: SessionStore,
    private val realtimeClient: RealtimeSocketClient,
    private val e2eeSessionManager: E2eeSessionManager,
    private val reportsApi: ReportsApi = ApiFactory.reportsApi
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var pendingPollJob: Job? = null

    companion object {
        const val MASKED_CHAT_PREVIEW = "Защищённый чат"
        const val MUTE_FOREVER = -1L
        const val SAVED_MESSAGES_TITLE = "Избранное"
    }

    private val emptyRecipientError =
        "Не удалось определить собеседника. Открой чат через поиск ID заново."
    private val userHashRegex = Regex("^[a-f0-9]{64}$")
    private val inboundMutex = Mutex()
    private val startedRealtime = AtomicBoolean(false)

    data class DecryptedContent(val text: String, val replyToId: String?)

    private suspend fun acknowledgeOwnEcho(conversationId: String, serverMessageId: String) {
        val byServer = dao.hasMessageByServerId(serverMessageId)
        val byId = byServer || dao.hasMessageById(serverMessageId)
        // If the server id matches no stored message by either id, it is treated as the echo of
        // the newest pending outgoing message, which gets that id and status 2. With nothing
        // pending, the echo is ignored.
        if (!byId) {
            val pending = dao.latestPendingOutgoing(conversationId) ?: return
            dao.saveMessage(pending.copy(serverMessageId = serverMessageId, status = 2))
            return
        }
        dao.updateMessageStatusByServerId(serverMessageId, 2)
    }

    internal suspend fun applyReactionPayload(raw: String) {
        val obj = c_2(raw)
        val messageId = obj.i("messageId", "").trim()
        if (messageId.isBlank()) return
        // A missing or non-array "reactions" field stores an empty list, clearing the message's
        // reactions. Non-object items and entries with a blank emoji or user are skipped.
        val arr = obj.f("reactions") as? a_2 ?: a_2()
        val reactions = buildList {
            repeat(arr.a.size) { i ->
                val item = arr.c(i) as? c_2 ?: return@repeat
                val emoji = item.i("emoji", "")
                val user = item.i("userIdHash", "")
                if (emoji.isNotBlank() && user.isNotBlank()) add(MessageReaction(emoji = emoji, userIdHash = user))
            }
        }
        dao.updateMessageReactions(messageId, reactionsToJson(reactions))
    }

    private fun buildConversationId(a: String, b: String): String {
        val left = a.trim().lowercase()
        val right = b.trim().lowercase()
        // The ordering makes the id independent of argument order: ("Bob ", "alice") and ("alice",
        // "bob") both give "alice:bob".
        return if (left <= right) "$left:$right" else "$right:$left"
    }

    private suspend fun decryptIncomingContent(conversationId: String, envelopeRaw: String?): DecryptedContent {
        if (conversationId.isBlank()) {
            return DecryptedContent(text = "[decrypt_retry]", replyToId = null)
        }
        // A blank conversation id, a thrown error, a blank result or a retry marker all yield the
        // "[decrypt_retry]" text with no reply id.
        val decrypted = runCatching {
            e2eeSessionManager.decryptIncoming(conversationId, envelopeRaw)
        }.getOrNull()
        if (decrypted.isNullOrBlank() || DecryptMarkers.needsRetry(decrypted)) {
            return DecryptedContent(text = "[decrypt_retry]", replyToId = null)
        }
        return unwrapReplyPlaintext(decrypted)
    }

    internal suspend fun deleteConversationLocal(conversationId: String) {
        dao.deleteConversationMessages(conversationId)
        dao.deleteSessionByConversation(conversationId)
        dao.deleteConversationPrefs(conversationId)
    }

    /**
     * The retry marker, the generic placeholder and blank text all show the same encrypted label.
     */
    private fun displayPreview(preview: String): String = when {
        preview == "[decrypt_retry]" ||
            preview == "[Сообщение]" ||
            preview.isBlank() -> "[Зашифрованное сообщение]"
        else -> preview
    }

    /**
     * A missing or non-numeric index maps to Int.MAX_VALUE instead of failing.
     */
    internal fun envelopeMessageIndex(envelope: Map<String, Any>): Int =
        when (val raw = envelope["messageIndex"]) {
            is Number -> raw.toInt()
            is String -> raw.toIntOrNull() ?: Int.MAX_VALUE
            else -> Int.MAX_VALUE
        }

    internal fun envelopeMessageIndexFromJson(envelopeRaw: String): Int = runCatching {
        val payload = c_2(envelopeRaw)
        // The index is read from a nested "envelope" object when present, otherwise from the top
        // level. Any parse error gives Int.MAX_VALUE.
        val source = payload.h("envelope") ?: payload
        source.g(Int.MAX_VALUE, "messageIndex")
    }.getOrElse { Int.MAX_VALUE }

    /** Системная строка истории звонка. */
    internal fun formatCallHistoryPreview(ended: CallEndedPayload): String {
        val duration = ended.durationSeconds
        return when {
            ended.state == "missed" || ended.endReason == "timeout" -> "Пропущенный звонок"
            ended.state == "rejected" || ended.endReason == "rejected" -> "Отклонённый звонок"
            ended.endReason == "busy" -> "Абонент занят"
            ended.endReason == "cancelled" -> "Отменённый звонок"
            // Outcome checks come first, so a missed call with a duration still reads as missed.
            // 125 seconds gives "Звонок · 2:05".
            duration != null && duration > 0 -> {
                val min = duration / 60
                val sec = duration % 60
                String.format("Звонок · %d:%02d", min, sec)
            }
            else -> "Звонок"
        }
    }

}
