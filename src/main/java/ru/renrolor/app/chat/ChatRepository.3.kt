package ru.renrolor.app.chat

import org.json.JSONArray
import org.json.JSONObject
import ru.renrolor.app.core.SessionStore
import ru.renrolor.app.data.local.EncryptedDao
import ru.renrolor.app.network.MessageApi
import ru.renrolor.app.network.PendingMessageDto
import ru.renrolor.app.network.RealtimeSocketClient
import java.time.Instant

class ChatRepository(
    private val dao: EncryptedDao,
    private val messageApi: MessageApi,
    private val sessionStore: SessionStore,
    private val realtimeClient: RealtimeSocketClient,
) {
    private suspend fun normalizeConversationIds() {
        dao.allConversationIds().forEach { current ->
            val parts = current.split(":")
            // Only ids with exactly one colon are normalized; others stay as they are.
            if (parts.size != 2) return@forEach
            val a = parts[0].trim().lowercase()
            val b = parts[1].trim().lowercase()
            if (!isValidUserHash(a) || !isValidUserHash(b)) return@forEach
            val normalized = buildConversationId(a, b)
            if (normalized != current) {
                dao.moveConversation(fromId = current, toId = normalized)
                // The session is re-keyed along with the conversation so both stay under the same
                // id.
                dao.moveSession(fromId = current, toConversationId = normalized)
            }
        }
    }


    private fun parseReactionsJson(raw: String?): List<MessageReaction> {
        if (raw.isNullOrBlank()) return emptyList()
        return runCatching {
            val array = JSONArray(raw)
            buildList {
                repeat(array.length()) { index ->
                    val obj = array.optJSONObject(index) ?: return@repeat
                    val emoji = obj.optString("emoji", "")
                    val userIdHash = obj.optString("userIdHash", "")
                    // Entries without both fields are skipped; malformed JSON gives an empty list.
                    if (emoji.isNotBlank() && userIdHash.isNotBlank()) {
                        add(MessageReaction(emoji = emoji, userIdHash = userIdHash))
                    }
                }
            }
        }.getOrElse { emptyList() }
    }

    private fun parseReplyMeta(envelopeRaw: String): ReplyMeta? {
        return runCatching {
            val root = JSONObject(envelopeRaw)
            // The reply data may sit under "envelope" or at the root.
            val plain = root.optJSONObject("envelope") ?: root
            val replyTo = plain.optJSONObject("replyTo") ?: return@runCatching null
            ReplyMeta(
                messageId = replyTo.optString("messageId", ""),
                preview = replyTo.optString("preview", ""),
                isOutgoing = runCatching { replyTo.getBoolean("isOutgoing") }.getOrDefault(false),
            )
        }.getOrNull()
    }

    private fun parseServerTimestamp(raw: String?): Long {
        // A missing or non-ISO-8601 time falls back to the current time.
        if (raw.isNullOrBlank()) return System.currentTimeMillis()
        return runCatching { Instant.parse(raw).toEpochMilli() }.getOrElse { System.currentTimeMillis() }
    }

    private suspend fun pullAndApplyPendingDeletesLocked() {
        val access = sessionStore.accessToken() ?: return
        // A failed request counts as nothing to delete.
        val deletes = runCatching { messageApi.pendingDeletes("Bearer $access") }.getOrDefault(emptyList())
        deletes.forEach { item ->
            val id = item.conversationId.trim()
            if (id.isNotBlank()) deleteConversationLocal(id)
        }
    }

    private suspend fun pullAndIngestPendingLocked() {
        val access = sessionStore.accessToken() ?: return
        // Without a stored user hash this is empty, so only senders with an empty hash count as
        // mine.
        val me = sessionStore.userIdHash().orEmpty()
        val pending = runCatching { messageApi.pending("Bearer $access") }.getOrDefault(emptyList())
        pending
            .sortedWith(compareBy<PendingMessageDto> { parseServerTimestamp(it.createdAt) }.thenBy { it.id })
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

    private fun reactionsToJson(reactions: List<MessageReaction>): String {
        // Writes the same shape that parseReactionsJson reads.
        val arr = JSONArray()
        reactions.forEach { reaction ->
            arr.put(JSONObject().put("emoji", reaction.emoji).put("userIdHash", reaction.userIdHash))
        }
        return arr.toString()
    }

}
