/*
 * Stores end-to-end-encrypted one-to-one chats in a local database, sends and receives them
 * through a REST API and a realtime socket, and exposes chat lists and message lists as flows.
 * Socket payloads and the pending-message pull both feed ingestIncomingLocked under one mutex; it
 * decrypts each envelope, saves a row, and acknowledges delivery only once real plaintext is
 * recovered. Rows left with the retry placeholder are decrypted again on later sync passes.
 * Conversation ids are two lowercase user hashes joined by a colon in sorted order, and "me:me" is
 * the saved-messages chat. startRealtimeSync connects the socket and starts a polling loop until
 * stopRealtime cancels it.
 */
package ru.renrolor.app.chat

import java.security.MessageDigest
import java.time.Instant
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import ru.renrolor.app.calls.CallEndedPayload
import ru.renrolor.app.core.SessionStore
import ru.renrolor.app.crypto.E2eeSessionManager
import ru.renrolor.app.data.local.EncryptedDao
import ru.renrolor.app.data.local.EncryptedMessageEntity
import ru.renrolor.app.data.local.PeerPrivacyEntity
import ru.renrolor.app.network.ApiFactory
import ru.renrolor.app.network.CreateReportRequest
import ru.renrolor.app.network.DeleteConversationRequest
import ru.renrolor.app.network.MessageApi
import ru.renrolor.app.network.PendingMessageDto
import ru.renrolor.app.network.RealtimeSocketClient
import ru.renrolor.app.network.ReportsApi
import ru.renrolor.app.network.SendMessageRequest
import ru.renrolor.app.network.SetReactionRequest

/**
 * dao and sessionStore are internal so helper classes in the same module can reach the database
 * and session through this repository; reportsApi defaults to the shared ApiFactory instance when
 * the caller passes none.
 */
class ChatRepository(
    internal val dao: EncryptedDao,
    private val messageApi: MessageApi,
    internal val sessionStore: SessionStore,
    private val realtimeClient: RealtimeSocketClient,
    private val e2eeSessionManager: E2eeSessionManager,
    private val reportsApi: ReportsApi = ApiFactory.reportsApi
) {
    /**
     * SupervisorJob keeps one failing launched coroutine from cancelling the socket handlers and
     * the polling loop that share this scope; all work in it runs on the IO dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Holds the polling loop started by startRealtimeSync so stopRealtime can cancel it; null
     * while no loop is running.
     */
    private var pendingPollJob: Job? = null

    companion object {
        const val MASKED_CHAT_PREVIEW = "Защищённый чат"
        /**
         * Sentinel mute end that isMuteActive treats as never expiring, regardless of the current
         * time.
         */
        const val MUTE_FOREVER = -1L
        const val SAVED_MESSAGES_TITLE = "Избранное"

        /**
         * A chat is the saved-messages chat when its trimmed, lowercased id is the user's hash
         * paired with itself, e.g. "ABC:abc " with user "abc" gives true. A blank user hash always
         * returns false, so the id ":" is never treated as saved.
         */
        fun isSavedConversation(conversationId: String, userIdHash: String): Boolean {
            val user = userIdHash.trim().lowercase()
            if (user.isBlank()) return false
            return conversationId.trim().lowercase() == "$user:$user"
        }

        /**
         * Builds the same "user:user" id without a blank check; withPinnedSavedMessages checks for
         * a blank hash before calling this.
         */
        fun savedConversationId(userIdHash: String): String {
            val user = userIdHash.trim().lowercase()
            return "$user:$user"
        }
    }

    /**
     * Message of the IllegalStateException that sendMessage throws through check() when no
     * recipient hash can be resolved.
     */
    private val emptyRecipientError =
        "Не удалось определить собеседника. Открой чат через поиск ID заново."
    /**
     * Matches exactly 64 lowercase hex characters, the shape of a SHA-256 hex digest; callers
     * lowercase and trim before matching because uppercase hex fails.
     */
    private val userHashRegex = Regex("^[a-f0-9]{64}$")
    /**
     * Serializes socket ingestion, the pending pull and re-decryption, so two paths cannot look up
     * and save the same message id at the same time.
     */
    private val inboundMutex = Mutex()
    /**
     * Set by the first startRealtimeSync and cleared by stopRealtime, so only one polling loop
     * runs per start/stop cycle.
     */
    private val startedRealtime = AtomicBoolean(false)


    /**
     * Matches the server's echo of a message this user sent. When the server id is unknown both as
     * a server id and as a local id, the newest pending outgoing row of that conversation takes
     * the server id and is marked delivered; with no pending row nothing changes. Otherwise the
     * status is updated by server id.
     */
    private suspend fun acknowledgeOwnEcho(conversationId: String, serverMessageId: String) {
        val byServer = dao.hasMessageByServerId(serverMessageId)
        val isKnown = byServer || dao.hasMessageById(serverMessageId)
        if (!isKnown) {
            val pending = dao.latestPendingOutgoing(conversationId) ?: return
            dao.saveMessage(pending.copy(serverMessageId = serverMessageId, messageStatus = MessageDeliveryStatus.DELIVERED))
            return
        }
        dao.updateMessageStatusByServerId(serverMessageId, MessageDeliveryStatus.DELIVERED)
    }

    /**
     * Replaces a message's stored reactions with the list in the payload; entries without an emoji
     * or a user hash are dropped, and a missing or non-array "reactions" field stores an empty
     * list, clearing them. Invalid JSON makes the JSONObject constructor throw to the caller.
     */
    internal suspend fun applyReactionPayload(raw: String) {
        val obj = JSONObject(raw)
        val messageId = obj.optString("messageId", "").trim()
        if (messageId.isBlank()) return
        val arr = obj.opt("reactions") as? JSONArray ?: JSONArray()
        val reactions = buildList {
            repeat(arr.length()) { i ->
                val item = arr.opt(i) as? JSONObject ?: return@repeat
                val emoji = item.optString("emoji", "")
                val user = item.optString("userIdHash", "")
                if (emoji.isNotBlank() && user.isNotBlank()) add(MessageReaction(emoji = emoji, userIdHash = user))
            }
        }
        dao.updateMessageReactions(messageId, reactionsToJson(reactions))
    }

    /**
     * Orders the two trimmed, lowercased hashes by plain string comparison, so both peers get the
     * same id: ("B", "a") and ("a", "B") both give "a:b".
     */
    private fun buildConversationId(a: String, b: String): String {
        val left = a.trim().lowercase()
        val right = b.trim().lowercase()
        return if (left <= right) "$left:$right" else "$right:$left"
    }

    /**
     * Every failure path returns the "[decrypt_retry]" placeholder instead of throwing: a blank
     * conversation id (no decryption attempted), an exception from the session manager, a blank
     * result, or a result that DecryptMarkers flags for retry. Only real plaintext reaches
     * unwrapReplyPlaintext.
     */
    private suspend fun decryptIncomingContent(conversationId: String, envelopeRaw: String): DecryptedContent {
        if (conversationId.isBlank()) {
            return DecryptedContent(text = "[decrypt_retry]", reply = null)
        }
        val decrypted = runCatching {
            e2eeSessionManager.decryptIncoming(conversationId, envelopeRaw)
        }.getOrNull()
        if (decrypted.isNullOrBlank() || DecryptMarkers.needsRetry(decrypted)) {
            return DecryptedContent(text = "[decrypt_retry]", reply = null)
        }
        return unwrapReplyPlaintext(decrypted)
    }

    /**
     * Removes the conversation's messages, its session row and its preferences (mute and mask);
     * peer privacy rows are kept because they are stored per peer, not per conversation.
     */
    internal suspend fun deleteConversationLocal(conversationId: String) {
        dao.deleteConversationMessages(conversationId)
        dao.deleteSessionByConversation(conversationId)
        dao.deleteConversationPrefs(conversationId)
    }

    /**
     * Only changes what is shown: the placeholder markers and blank previews become a generic
     * encrypted-message label, while the stored preview keeps the marker for later retries.
     */
    private fun displayPreview(preview: String): String = when {
        preview == "[decrypt_retry]" ||
            preview == "[Сообщение]" ||
            preview.isBlank() -> "[Зашифрованное сообщение]"
        else -> preview
    }

    /**
     * Reads the envelope's messageIndex from a map; a number is truncated to Int, a numeric string
     * is parsed ("5" gives 5), and anything missing or unparsable gives Int.MAX_VALUE, which sorts
     * after every real index in ascending order.
     */
    internal fun envelopeMessageIndex(envelope: Map<String, Any?>): Int =
        when (val raw = envelope["messageIndex"]) {
            is Number -> raw.toInt()
            is String -> raw.toIntOrNull() ?: Int.MAX_VALUE
            else -> Int.MAX_VALUE
        }

    /**
     * Same index read from raw JSON, preferring a nested "envelope" object over the root; a
     * missing index or unparsable JSON gives Int.MAX_VALUE.
     */
    internal fun envelopeMessageIndexFromJson(envelopeRaw: String): Int = runCatching {
        val payload = JSONObject(envelopeRaw)
        val source = payload.optJSONObject("envelope") ?: payload
        source.optInt("messageIndex", Int.MAX_VALUE)
    }.getOrElse { Int.MAX_VALUE }

    /** Системная строка истории звонка. */
    internal fun formatCallHistoryPreview(ended: CallEndedPayload): String {
        val duration = ended.durationSeconds
        return when {
            ended.state == "missed" || ended.endReason == "timeout" -> "Пропущенный звонок"
            ended.state == "rejected" || ended.endReason == "rejected" -> "Отклонённый звонок"
            ended.endReason == "busy" -> "Абонент занят"
            ended.endReason == "cancelled" -> "Отменённый звонок"
            duration != null && duration > 0 -> {
                val min = duration / 60
                val sec = duration % 60
                String.format("Звонок · %d:%02d", min, sec)
            }
            else -> "Звонок"
        }
    }

    /**
     * Callers must hold inboundMutex. A row already stored under this id, as local or server id,
     * is only decrypted again if its preview is still a retry marker; otherwise it is a duplicate
     * delivery and is just acknowledged. A new id is decrypted, the sender's screen-capture flag
     * is recorded, and the row is saved with the given status. In both branches delivery is
     * acknowledged only when plaintext was recovered.
     */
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
        // Payloads without a conversation or message id are dropped without saving or
        // acknowledging.
        if (conversationId.isBlank() || messageId.isBlank()) return

        // Incoming rows store the same value as id and server id, but outgoing rows keep a client
        // id, so both lookups are tried.
        val existing = dao.messageById(messageId) ?: dao.messageByServerId(messageId)
        if (existing != null) {
            val needsRetry = DecryptMarkers.needsRetry(existing.messagePreview)
            if (!needsRetry) {
                realtimeClient.emitDelivered(messageId)
                return
            }
            // The envelope saved with the first arrival is preferred; the newly received one is
            // used only when the stored one is blank.
            val envelopeForDecrypt =
                existing.envelopeJson.ifBlank { envelopeRaw }
            val decrypted = decryptIncomingContent(conversationId, envelopeForDecrypt)
            val preview = decrypted.text
            if (!DecryptMarkers.needsRetry(preview)) {
                // Reply data found inside the decrypted plaintext wins over the cleartext replyTo
                // in the envelope, and fields neither source supplies keep their stored values.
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
            if (!DecryptMarkers.needsRetry(preview)) {
                realtimeClient.emitDelivered(messageId)
            }
            return
        }
        // First arrival of this id: decryption may fail here, in which case the row is still saved
        // with the placeholder text as its preview until a later attempt replaces it.
        val decrypted = decryptIncomingContent(conversationId, envelopeRaw)
        val parsedReply = decrypted.reply ?: parseReplyMeta(envelopeRaw)
            // The sender's screen-capture preference is stored even when decryption fails, so chat
            // summaries reflect it right away.
            if (sender.isNotBlank()) {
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
                messageStatus = deliveredStatusWhenNewIncoming,
                createdAtEpochMs = createdAt,
                senderScreenCaptureBlocked = senderScreenCaptureBlocked,
                isRead = false,
                replyToMessageId = parsedReply?.messageId,
                replyToPreview = parsedReply?.preview,
                replyToIsOutgoing = parsedReply?.isOutgoing ?: false
            )
        )
        // A row saved with the placeholder is not acknowledged, so the sender keeps seeing it as
        // undelivered until a retry succeeds.
        if (!DecryptMarkers.needsRetry(decrypted.text)) {
            realtimeClient.emitDelivered(messageId)
        }
    }

    /**
     * Parsing and ingestion both run inside the mutex. Invalid JSON throws out of withLock, which
     * releases the lock. A payload without an id gets a fresh random UUID, so it can never match
     * an existing row and is stored as a new message each time it arrives.
     */
    internal suspend fun ingestSocketPayload(raw: String) {
        inboundMutex.withLock {
        val payload = JSONObject(raw)
        // With no stored session this is empty; the isNotBlank check on sender keeps a payload
        // with a blank sender from counting as the user's own message.
        val me = sessionStore.userIdHash().orEmpty()
        val messageId = payload.optString("id", "").ifBlank { UUID.randomUUID().toString() }
        val conversationId = payload.optString("conversationId", "")
        val sender = payload.optString("senderUserIdHash", "")
            if (sender.isNotBlank() && sender == me) {
                // Own messages echoed back by the server are only acknowledged, not ingested.
                if (messageId.isNotBlank() && conversationId.isNotBlank()) {
                acknowledgeOwnEcho(conversationId, messageId)
                }
                return
            }
        // When the payload has no nested "envelope" object, the whole payload text is treated as
        // the envelope.
        val envelopeRaw = payload.optJSONObject("envelope")?.toString() ?: raw
        val senderName = payload.optString("senderDisplayName", "").ifBlank { null }
        // A missing or unparsable createdAt falls back to the current time in
        // parseServerTimestamp.
        val createdAt = parseServerTimestamp(payload.optString("createdAt", ""))
        // getBoolean throws when the field is missing or not a boolean, which is mapped to false
        // here.
        val senderScreenCaptureBlocked = try {
            payload.getBoolean("senderScreenCaptureBlocked")
        } catch (e: Exception) {
            false
        }
            // The socket path passes status 1 for new incoming rows, while the pending pull passes
            // 2.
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
        // No stored preference reads as 0, which is inactive for any positive current time; with
        // now = 1000, a mute until 2000 is active and one until 500 has expired.
        return mutedUntil == MUTE_FOREVER || mutedUntil > now
    }

    private fun isValidUserHash(value: String): Boolean {
        // Expects an already lowercased and trimmed value, as every caller in this class provides.
        return userHashRegex.matches(value)
    }

    /**
     * Rewrites stored ids made of two valid hashes into the canonical sorted lowercase form, e.g.
     * "ff…:00…" becomes "00…:ff…", and moves messages and the session row to it. Ids with another
     * number of parts or with a part that is not a valid hash are left as they are.
     */
    private suspend fun normalizeConversationIds() {
        dao.allConversationIds().forEach { current ->
            val parts = current.split(":")
            if (parts.size != 2) return@forEach
            val a = parts[0].trim().lowercase()
            val b = parts[1].trim().lowercase()
            if (!isValidUserHash(a) || !isValidUserHash(b)) return@forEach
            val normalized = buildConversationId(a, b)
            if (normalized != current) {
                dao.moveConversation(oldConversationId = current, newConversationId = normalized)
                dao.moveSession(oldConversationId = current, newConversationId = normalized)
            }
        }
    }


    /**
     * Null, blank or invalid JSON yields an empty list rather than an error; entries missing an
     * emoji or a user hash are skipped, matching applyReactionPayload.
     */
    private fun parseReactionsJson(raw: String?): List<MessageReaction> {
        if (raw.isNullOrBlank()) return emptyList()
        return runCatching {
            val array = JSONArray(raw)
            buildList {
                repeat(array.length()) { index ->
                    val obj = array.optJSONObject(index) ?: return@repeat
                    val emoji = obj.optString("emoji", "")
                    val userIdHash = obj.optString("userIdHash", "")
                    if (emoji.isNotBlank() && userIdHash.isNotBlank()) {
                        add(MessageReaction(emoji = emoji, userIdHash = userIdHash))
                    }
                }
            }
        }.getOrElse { emptyList() }
    }

    /**
     * Reads the cleartext replyTo that sendMessage puts into the envelope next to the ciphertext.
     * That object carries only messageId and isOutgoing, so preview comes back as an empty string;
     * any parse failure or missing replyTo gives null.
     */
    private fun parseReplyMeta(envelopeRaw: String): ReplyMeta? {
        return runCatching {
            val root = JSONObject(envelopeRaw)
            val plain = root.optJSONObject("envelope") ?: root
            val replyTo = plain.optJSONObject("replyTo") ?: return@runCatching null
            ReplyMeta(
                messageId = replyTo.optString("messageId", ""),
                preview = replyTo.optString("preview", ""),
                isOutgoing = runCatching { replyTo.getBoolean("isOutgoing") }.getOrDefault(false),
            )
        }.getOrNull()
    }

    /**
     * Accepts whatever Instant.parse accepts; null, blank or unparsable text becomes the current
     * time, so such a message is ordered as if it had just arrived.
     */
    internal fun parseServerTimestamp(raw: String?): Long {
        if (raw.isNullOrBlank()) return System.currentTimeMillis()
        return runCatching { Instant.parse(raw).toEpochMilli() }.getOrElse { System.currentTimeMillis() }
    }

    /**
     * Without a token nothing happens, and a failed request is treated as no pending deletes; each
     * listed conversation with a non-blank id is removed locally through deleteConversationLocal.
     */
    private suspend fun pullAndApplyPendingDeletesLocked() {
        val access = sessionStore.accessToken() ?: return
        val deletes = runCatching { messageApi.pendingDeletes("Bearer $access") }.getOrDefault(emptyList())
        deletes.forEach { item ->
            val id = item.conversationId.trim()
            if (id.isNotBlank()) deleteConversationLocal(id)
        }
    }

    /**
     * Pulls messages queued on the server and ingests them in a fixed order, with status 2 for new
     * rows. Without a token nothing happens, and a failed request counts as an empty queue.
     * Messages from this user are only acknowledged, never stored.
     */
    private suspend fun pullAndIngestPendingLocked() {
        val access = sessionStore.accessToken() ?: return
        val me = sessionStore.userIdHash().orEmpty()
        val pending = runCatching { messageApi.pending("Bearer $access") }.getOrDefault(emptyList())
        pending
            .sortedWith(ThenByCreatedAtComparator(PendingEnvelopeIndexComparator(this), this).thenBy { it.id })
            .forEach { item ->
                val isMine = item.senderUserIdHash == me
                if (isMine) {
                    // Own messages are only acknowledged as delivered, not ingested.
                    realtimeClient.emitDelivered(item.id)
                    return@forEach
                }
                ingestIncomingLocked(
                    item.id,
                    item.conversationId,
                    item.senderUserIdHash,
                    item.senderDisplayName,
                    JSONObject(item.envelope).toString(),
                    parseServerTimestamp(item.createdAt),
                    item.senderScreenCaptureBlocked,
                    2,
                )
            }
    }

    /**
     * Inverse of parseReactionsJson: an array of objects with emoji and userIdHash, with an empty
     * list giving "[]".
     */
    private fun reactionsToJson(reactions: List<MessageReaction>): String {
        val arr = JSONArray()
        reactions.forEach { reaction ->
            arr.put(JSONObject().put("emoji", reaction.emoji).put("userIdHash", reaction.userIdHash))
        }
        return arr.toString()
    }

    // Retries decryption of stored messages that previously failed and acknowledges the recovered ones.
    private suspend fun redecryptFailedMessagesLocked(conversationId: String) {
        // Rows are retried in ascending envelope messageIndex, then creation time, so earlier
        // envelopes are attempted before later ones; rows without an index come last.
        val failedMessages = dao.messagesNeedingRedecrypt(conversationId).sortedWith(EnvelopeJsonIndexComparator(this).thenBy { it.createdAtEpochMs })
        failedMessages.forEach { row ->
            val parsed = decryptIncomingContent(conversationId, row.envelopeJson)
            val recovered = !DecryptMarkers.needsRetry(parsed.text)
            // A row that still fails keeps its placeholder and is tried again on the next pass or
            // sync.
            if (!recovered) {
                return@forEach
            }
            // Only the preview and reply fields change; reply fields missing from the new
            // plaintext keep their stored values.
            dao.saveMessage(
                row.copy(
                    messagePreview = parsed.text,
                    replyToMessageId = parsed.reply?.messageId ?: row.replyToMessageId,
                    replyToPreview = parsed.reply?.preview ?: row.replyToPreview,
                    replyToIsOutgoing = parsed.reply?.isOutgoing ?: row.replyToIsOutgoing
                )
            )
            // Delivery is acknowledged under the server id when one is stored, otherwise under the
            // local id.
            val targetServerId = row.serverMessageId?.takeIf { it.isNotBlank() } ?: row.id
            if (targetServerId.isNotBlank()) {
                realtimeClient.emitDelivered(targetServerId)
            }
        }
    }

    /**
     * Returns the user's own hash for the saved chat, otherwise the first part that differs from
     * the user's hash: with me = "b", "a:b" gives "a". Ids with fewer than two non-blank parts
     * give null, and if neither part is the user, the first part is returned.
     */
    private fun resolvePeerHashFromConversation(conversationId: String, myHash: String): String? {
        val me = myHash.trim().lowercase()
        val parts = conversationId.lowercase().split(":").filter { it.isNotBlank() }
        if (parts.size < 2) return null
        if (parts[0] == me && parts[1] == me) {
            return me
        }
        return parts.firstOrNull { it != me }
    }

    /**
     * Tries sources in order: a valid explicit recipient hash, the saved chat, the two parts of
     * the conversation id, then the last peer seen in history. An empty string means none worked
     * and makes sendMessage fail its check. Example: blank recipient, id "me:peer" with valid
     * hashes gives "peer".
     */
    private suspend fun resolveRecipientHash(
        conversationId: String,
        recipientHash: String,
        myUserIdHash: String
    ): String {
        val me = myUserIdHash.trim().lowercase()
        val given = recipientHash.trim().lowercase()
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
        return if (isValidUserHash(fromHistory)) fromHistory else ""
    }

    internal fun sha256(value: String): String {
        // Hex-encodes the digest as two lowercase characters per byte, giving 64 characters; chat
        // mask PINs are compared as these digests.
        val digest = MessageDigest.getInstance("SHA-256").digest(value.toByteArray())
        return digest.joinToString("") { "%02x".format(it) }
    }

    /**
     * Without a token nothing happens and a failed request counts as no data; each returned
     * message's stored reactions are replaced with the server's list.
     */
    private suspend fun syncReactionsLocked(conversationId: String) {
        val header = sessionStore.accessToken()?.let { "Bearer $it" } ?: return
        val reactions = runCatching { messageApi.listReactions(header, conversationId) }.getOrDefault(emptyList())
        reactions.forEach { item ->
            val json = reactionsToJson(item.reactions.map { MessageReaction(it.emoji, it.userIdHash) })
            dao.updateMessageReactions(item.messageId, json)
        }
    }

    /**
     * The stored preview passes through displayPreview, so placeholders show as the generic label,
     * and the reactions JSON is parsed into a list.
     */
    internal fun toChatMessage(entity: EncryptedMessageEntity): ChatMessage = with(entity) {
        ChatMessage(
            id = id,
            conversationId = conversationId,
            text = displayPreview(messagePreview),
            isOutgoing = isOutgoing,
            timestampMs = createdAtEpochMs,
            status = messageStatus,
            senderDisplayName = senderDisplayName,
            replyToMessageId = replyToMessageId,
            replyToPreview = replyToPreview,
            replyToIsOutgoing = replyToIsOutgoing,
            reactions = parseReactionsJson(reactionsJson),
            serverMessageId = serverMessageId
        )
    }

    /**
     * One-shot summary used by listChats: the title comes from the last stored peer display name,
     * or a fallback built from the first eight characters of the id, and the screen-capture flag
     * is read from the DAO for the resolved peer.
     */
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
        // Conversations without preferences read as mute end 0 and mask off.
        val mutedUntil = muteByConv[conversationId] ?: 0L
        val maskEnabled = maskByConv[conversationId] == true
        val title =
            when {
                isSaved -> "Избранное"
                else -> {
                    val storedName = dao.lastPeerDisplayName(conversationId)
                    if (storedName.isNullOrBlank()) "Диалог ${conversationId.take(8)}" else storedName
                }
            }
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
            peerScreenCaptureBlocked = if (isSaved || peerHash == null) {
                false
            } else {
                dao.peerScreenCaptureBlocked(peerHash) ?: false
            },
            isSavedMessages = isSaved,
            isMuted = isMuteActive(mutedUntil, System.currentTimeMillis()),
            isMasked = maskEnabled
        )
    }

    /**
     * Plaintext is either raw text or the JSON with "text" and "replyTo" that sendMessage builds
     * for replies. Non-JSON text throws and is returned unchanged ("hello" gives "hello"); JSON
     * without "text" is also returned unchanged; '{"text":"hi"}' gives "hi" with no reply, and a
     * blank "text" falls back to the whole plaintext.
     */
    private fun unwrapReplyPlaintext(plain: String): DecryptedContent {
        try {
            val json = JSONObject(plain)
            if (!json.has("text")) return DecryptedContent(plain, null)
            val text = json.optString("text", "")
            val replyJson = json.optJSONObject("replyTo")
            val replyMeta = if (replyJson != null) {
                ReplyMeta(
                    messageId = replyJson.optString("messageId", ""),
                    preview = replyJson.optString("preview", ""),
                    isOutgoing = replyJson.optBoolean("isOutgoing", false)
                )
            } else {
                null
            }
            return DecryptedContent(text = text.ifBlank { plain }, reply = replyMeta)
        } catch (_: Throwable) {
            return DecryptedContent(plain, null)
        }
    }

    /**
     * Stores the peer's flag keyed by the lowercased, trimmed hash with the current time; a blank
     * hash is ignored.
     */
    suspend fun upsertPeerScreenCapture(peerUserIdHash: String, blocked: Boolean) {
        val hash = peerUserIdHash.lowercase().trim()
        if (hash.isBlank()) return
        dao.upsertPeerPrivacy(
            PeerPrivacyEntity(
                userIdHash = hash,
                screenCaptureBlocked = blocked,
                updatedAtEpochMs = System.currentTimeMillis()
            )
        )
    }

    /**
     * Puts the saved-messages chat first, whether it already exists or not. Example: [A, Saved, B]
     * becomes [Saved, A, B]; with no stored saved chat a placeholder with lastMessageAt 0 is
     * created. Any other entries matching the saved id or flag are dropped, so it appears once. A
     * blank hash returns the list unchanged.
     */
    private fun withPinnedSavedMessages(
        chats: List<ChatSummary>,
        myHash: String
    ): List<ChatSummary> {
        if (myHash.isBlank()) return chats
        val savedId = savedConversationId(myHash)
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
        val others = chats.filterNot { it.isSavedMessages || it.conversationId == savedId }
        return listOf(pinned) + others
    }

    fun anyPeerBlocksScreenCaptureFlow(): Flow<Boolean> = dao.anyPeerBlocksScreenCaptureFlow()

    @OptIn(ExperimentalCoroutinesApi::class)
    fun chatsFlow(): Flow<List<ChatSummary>> =
        combine(
            dao.chatSummariesFlow(),
            dao.peerPrivacyFlow(),
            dao.conversationPrefsFlow()
        ) { baseChats, privacyRows, prefRows ->
            ChatsFlowCombiner()(baseChats, privacyRows, prefRows)
        }.mapLatest { (baseChats, privacyRows, prefRows) ->
            val myHash = sessionStore.userIdHash().orEmpty()
            // Keys are lowercased so they match the lowercased peer hash looked up below.
            val privacyByPeer = privacyRows.associate {
                it.userIdHash.lowercase() to it.screenCaptureBlocked
            }
            val muteByConv = prefRows.associate { it.conversationId to it.mutedUntilEpochMs }
            val maskByConv = prefRows.associate { it.conversationId to it.maskEnabled }
            // One timestamp per emission, so every chat in it is judged muted against the same
            // moment.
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
                // Unlike toChatSummary, the screen-capture flag comes from the privacy snapshot of
                // this emission rather than a separate DAO query.
                ChatSummary(
                    conversationId = chat.conversationId,
                    title = displayTitle,
                    lastMessagePreview = previewText,
                    lastMessageAt = chat.lastMessageAt,
                    unreadCount = if (isSaved) 0 else chat.unreadCount,
                    peerScreenCaptureBlocked = !isSaved && peerHash != null && (privacyByPeer[peerHash] == true),
                    isSavedMessages = isSaved,
                    isMuted = isMuteActive(mutedUntil, now),
                    isMasked = maskEnabled
                )
            }.let { withPinnedSavedMessages(it, myHash) }
        }

    suspend fun clearLocalChats() {
        // Clears messages, sessions, peer privacy and conversation preferences locally; nothing is
        // sent to the server.
        withContext(Dispatchers.IO) {
            dao.clearMessages()
            dao.clearSessions()
            dao.clearPeerPrivacy()
            dao.clearConversationPrefs()
        }
    }

    /**
     * Reads each chat's preferences while mapping; each summary only looks up its own id in the
     * growing maps, so the order in which they are filled does not matter.
     */
    suspend fun listChats(): List<ChatSummary> = withContext(Dispatchers.IO) {
        val myHash = sessionStore.userIdHash().orEmpty()
        val muteByConv = mutableMapOf<String, Long>()
        val maskByConv = mutableMapOf<String, Boolean>()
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

    /**
     * With scope "both" a token is required and an API error propagates before the local delete,
     * so local data survives a failed remote delete; other scopes try the server without failing.
     * The scope parameter shadows the class's coroutine scope inside this method.
     */
    suspend fun deleteConversation(conversationId: String, peerHash: String, scope: String) {
        withContext(Dispatchers.IO) {
            val accessToken = sessionStore.accessToken()
            val request = DeleteConversationRequest(
                conversationId = conversationId,
                peerUserIdHash = peerHash.takeIf { it.isNotBlank() },
                scope = scope,
            )
            if (scope == "both") {
                if (accessToken == null) {
                    throw IllegalStateException("Нужен интернет, чтобы удалить чат у собеседника")
                }
                messageApi.deleteConversation("Bearer $accessToken", request)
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
        // No stored preferences means not muted.
        val mutedUntil = dao.conversationPrefs(conversationId)?.mutedUntilEpochMs ?: 0L
        isMuteActive(mutedUntil, System.currentTimeMillis())
    }

    suspend fun isPeerScreenCaptureBlocked(peerUserIdHash: String): Boolean = withContext(Dispatchers.IO) {
        IsPeerScreenCaptureBlockedAction(peerUserIdHash, this@ChatRepository).run()
    }

    suspend fun enableChatMask(conversationId: String, pin: String) {
        withContext(Dispatchers.IO) {
            EnableChatMaskAction(pin, this@ChatRepository, conversationId).run()
        }
    }

    suspend fun isConversationMasked(conversationId: String): Boolean = withContext(Dispatchers.IO) {
        dao.conversationPrefs(conversationId)?.maskEnabled == true
    }

    suspend fun disableChatMask(conversationId: String, pin: String): Boolean = withContext(Dispatchers.IO) {
        // Returns false when no preferences exist, no PIN hash is stored, or the PIN's SHA-256
        // differs; an already unmasked chat returns true without checking the PIN. On success the
        // mask is turned off and the stored hash cleared.
        val prefs = dao.conversationPrefs(conversationId) ?: return@withContext false
        if (!prefs.maskEnabled) return@withContext true
        val expected = prefs.maskPinHash ?: return@withContext false
        if (expected != sha256(pin)) return@withContext false
        dao.upsertConversationPrefs(
            prefs.copy(
                maskEnabled = false,
                maskPinHash = null,
                updatedAtEpochMs = System.currentTimeMillis(),
            ),
        )
        true
    }

    suspend fun markConversationRead(conversationId: String): Unit = withContext(Dispatchers.IO) {
        dao.markConversationRead(conversationId)
    }

    suspend fun messages(conversationId: String): List<ChatMessage> = withContext(Dispatchers.IO) {
        dao.messagesByConversation(conversationId).map { toChatMessage(it) }
    }

    fun messagesFlow(conversationId: String): Flow<List<ChatMessage>> {
        return MessagesFlowMapping(dao.messagesByConversationFlow(conversationId), this)
    }

    suspend fun muteConversation(conversationId: String, durationMs: Long?): Unit = withContext(Dispatchers.IO) {
        MuteConversationAction(durationMs, this@ChatRepository, conversationId).run()
    }

    suspend fun recordCallEnded(ended: CallEndedPayload, isOutgoing: Boolean): Unit = withContext(Dispatchers.IO) {
        RecordCallEndedAction(ended, this@ChatRepository, isOutgoing).run()
    }

    suspend fun redecryptFailedMessages(conversationId: String) = withContext(Dispatchers.IO) {
        // Takes the same mutex as ingestion and sync, so a manual retry cannot run alongside them.
        inboundMutex.withLock { redecryptFailedMessagesLocked(conversationId) }
    }

    suspend fun rememberPeerScreenCapture(peerUserIdHash: String, blocked: Boolean) = withContext(Dispatchers.IO) {
        upsertPeerScreenCapture(peerUserIdHash, blocked)
    }

    /**
     * Saves the message locally first with status SENDING and a placeholder envelope, then builds
     * the plaintext, encrypts it for the resolved recipient, sends it, and writes the row again
     * under the same client id with the server id and the serialized envelope. An exception from
     * the token check, encryption or the API call propagates and the SENDING row is left as it is.
     */
    suspend fun sendMessage(conversationId: String, recipientHash: String, text: String, replyTo: ChatMessage?): Unit = withContext(Dispatchers.IO) {
        val now = System.currentTimeMillis()
        val clientMessageId = UUID.randomUUID().toString()
        val senderHash = sessionStore.userIdHash().orEmpty()
        val resolvedRecipientHash = resolveRecipientHash(conversationId, recipientHash, senderHash)
        check(resolvedRecipientHash.isNotBlank()) { emptyRecipientError }
        // The row is stored under the canonical id built from both hashes, which may differ from
        // the id the caller passed.
        val effectiveConversationId = buildConversationId(senderHash, resolvedRecipientHash)
        val isSelfChat = resolvedRecipientHash == senderHash
        // Reply previews keep at most the first 80 characters of the quoted text.
        val replyPreview = replyTo?.text?.take(80)

        // Status 0: stored locally, not yet sent
        dao.saveMessage(
            EncryptedMessageEntity(
                clientMessageId, effectiveConversationId, senderHash, null, null,
                "{\"ciphertext\":\"pending\"}", text, true, MessageDeliveryStatus.SENDING, now,
                isRead = true,
                replyToMessageId = replyTo?.id,
                replyToPreview = replyPreview,
                replyToIsOutgoing = replyTo?.isOutgoing == true
            )
        )

        // Only replies are wrapped as JSON with text and a replyTo that includes the preview,
        // which unwrapReplyPlaintext on the receiving side unpacks; plain messages are encrypted
        // as raw text.
        val plaintextPayload = if (replyTo != null) {
            JSONObject().apply {
                put("text", text)
                put("replyTo", JSONObject().apply {
                    put("messageId", replyTo.id)
                    put("preview", replyPreview ?: "")
                    put("isOutgoing", replyTo.isOutgoing)
                })
            }.toString()
        } else text

        // The token is checked after the local row exists, so an expired session leaves that row
        // in SENDING and throws.
        val accessToken = sessionStore.accessToken() ?: throw IllegalStateException("Сессия истекла")
        val encrypted = e2eeSessionManager.encryptOutgoing(
            bearerToken = "Bearer $accessToken", conversationId = effectiveConversationId,
            peerUserIdHash = resolvedRecipientHash, plaintext = plaintextPayload
        )
        // A cleartext replyTo without the preview is added next to the encrypted fields;
        // parseReplyMeta falls back to it when the plaintext carries no reply.
        val payload = encrypted.toMutableMap()
        if (replyTo != null) {
            payload["replyTo"] = mapOf(
                "messageId" to replyTo.id,
                "isOutgoing" to replyTo.isOutgoing
            )
        }
        // The same map is stored locally and sent, so the stored envelope matches what the server
        // received.
        val serialized = JSONObject(payload).toString()

        val response = messageApi.sendMessage(
            "Bearer $accessToken",
            SendMessageRequest(resolvedRecipientHash, effectiveConversationId, payload)
        )

        // Status 1: sent; 2 for messages to oneself
        dao.saveMessage(
            EncryptedMessageEntity(
                clientMessageId, effectiveConversationId, senderHash, null, response.messageId,
                serialized, text, true, if (isSelfChat) MessageDeliveryStatus.DELIVERED else MessageDeliveryStatus.SENT, now,
                isRead = true,
                replyToMessageId = replyTo?.id,
                replyToPreview = replyPreview,
                replyToIsOutgoing = replyTo?.isOutgoing == true
            )
        )
    }

    /**
     * The server's returned list is the source of truth: local reactions are replaced with it
     * under the server id when known, otherwise the local id. A missing session throws before any
     * request.
     */
    suspend fun setReaction(message: ChatMessage, emoji: String): Unit = withContext(Dispatchers.IO) {
        val token = sessionStore.accessToken() ?: throw IllegalStateException("Нет сессии")
        val targetId = message.serverMessageId?.takeIf { it.isNotBlank() } ?: message.id
        val response = messageApi.setReaction("Bearer $token", SetReactionRequest(targetId, emoji))
        val reactions = response.reactions.map { MessageReaction(it.emoji, it.userIdHash) }
        val reactionsJson = reactionsToJson(reactions)
        dao.updateMessageReactions(targetId, reactionsJson)
    }

    /**
     * Every call launches the id cleanup and normalization, whose errors are ignored, then
     * connects the socket only when a token exists; each handler launches its work into the
     * repository scope, and typing events are ignored. The first call after a stop also runs one
     * immediate sync and starts a loop repeating it, with errors swallowed so one failure does not
     * end the loop.
     */
    fun startRealtimeSync() {
        scope.launch {
            runCatching { dao.clearLegacyChatsWithoutPairId() }
            runCatching { normalizeConversationIds() }
        }
        val token = sessionStore.accessToken() ?: return
        realtimeClient.connect(
            accessToken = token,
            onMessage = { raw -> scope.launch { SocketPayloadIngestor(this@ChatRepository, raw).run() } },
            onTyping = { },
            onReadReceipt = { raw -> scope.launch { syncDeliveredStatus(raw) } },
            onMessagesDeleted = { raw -> scope.launch { syncConversationDeleted(raw) } },
            onReaction = { raw -> scope.launch { syncReaction(raw) } },
            onSession = { raw -> scope.launch { syncWipedPeer(raw); syncScreenCapture(raw) } }
        )
        // compareAndSet makes only one concurrent caller launch the sync loop until stopRealtime
        // resets the flag.
        if (startedRealtime.compareAndSet(false, true)) {
            scope.launch {
                runCatching { syncPendingAndRedecrypt() }
            }
            // Poll for pending messages every 3 seconds while the scope is active
            pendingPollJob = scope.launch {
                while (isActive) {
                    delay(3000)
                    runCatching { syncPendingAndRedecrypt() }
                }
            }
        }
    }

    fun stopRealtime() {
        // Cancelling the loop and resetting the flag lets the next startRealtimeSync launch a
        // fresh loop; the one-off initial sync is not tracked and is not cancelled here.
        pendingPollJob?.cancel()
        pendingPollJob = null
        startedRealtime.set(false)
        realtimeClient.disconnect()
    }

    /**
     * The reported hash is trimmed and lowercased and blank details are sent as null; the server's
     * response map is returned, and a missing session or API error propagates.
     */
    suspend fun submitReport(
        conversationId: String,
        reportedUserIdHash: String,
        reason: String,
        details: String
    ): Map<String, Any?> = withContext(Dispatchers.IO) {
        val token = sessionStore.accessToken() ?: throw IllegalStateException("Сессия истекла")
        reportsApi.create(
            bearerToken = "Bearer $token",
            body = CreateReportRequest(
                reportedUserIdHash = reportedUserIdHash.trim().lowercase(),
                conversationId = conversationId,
                reason = reason,
                details = details.trim().takeIf { it.isNotBlank() }
            )
        )
    }

    suspend fun syncPending() = syncPendingAndRedecrypt(preferredConversationId = null)

    /**
     * Under the mutex: pending messages are ingested first and pending deletes applied after, so
     * messages just pulled for a conversation deleted remotely are removed in the same pass. The
     * id list is read after the deletes. With three conversations, four passes make up to twelve
     * re-decrypt calls before reactions are synced.
     */
    suspend fun syncPendingAndRedecrypt(preferredConversationId: String? = null): Unit =
        withContext(Dispatchers.IO) {
            inboundMutex.withLock {
                pullAndIngestPendingLocked()
                pullAndApplyPendingDeletesLocked()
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
        // Same checks as disableChatMask without changing anything: an unmasked chat accepts any
        // PIN, and missing preferences or a missing hash reject it.
        val prefs = dao.conversationPrefs(conversationId) ?: return@withContext false
        if (!prefs.maskEnabled) return@withContext true
        val expected = prefs.maskPinHash ?: return@withContext false
        expected == sha256(pin)
    }

    suspend fun wipePeerConversations(peerUserIdHash: String): Unit = withContext(Dispatchers.IO) {
        wipePeerConversationsBody(peerUserIdHash)
    }

    /**
     * text holds either the recovered message or the "[decrypt_retry]" placeholder; reply is null
     * when the plaintext carried no reply data.
     */
    data class DecryptedContent(
        val text: String,
        val reply: ReplyMeta?
    )

    /**
     * messageId and preview are empty strings when the source JSON lacks them.
     */
    data class ReplyMeta(
        val messageId: String,
        val preview: String,
        val isOutgoing: Boolean
    )
}
