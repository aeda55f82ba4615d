/*
 * Applies realtime server events, each a raw JSON string, to local chat storage through
 * ChatRepository extensions. Every sync function wraps its parsing and store calls in runCatching,
 * so a malformed payload or a failing call is dropped instead of reaching the caller.
 */
package ru.renrolor.app.chat

import org.json.JSONObject

internal suspend fun ChatRepository.syncDeliveredStatus(raw: String) {
    runCatching {
        val json = JSONObject(raw)
        val messageId = json.optString("messageId", "")
        val status = json.optString("status", "")
        // Only a non-blank id with the exact status delivered is applied; any other status leaves
        // the row unchanged.
        if (messageId.isNotBlank() && status == "delivered") {
            dao.updateMessageStatusByServerId(messageId, MessageDeliveryStatus.DELIVERED)
        }
    }
}

internal suspend fun ChatRepository.syncWipedPeer(raw: String) {
    runCatching {
        // Trimming and lowercasing lets the hash match regardless of case or padding in the
        // payload.
        val wiped = JSONObject(raw).optString("wipedByUserIdHash", "").trim().lowercase()
        if (wiped.isNotBlank()) wipePeerConversations(wiped)
    }
}

internal suspend fun ChatRepository.syncConversationDeleted(raw: String) {
    runCatching {
        val conversationId = JSONObject(raw).optString("conversationId", "").trim()
        if (conversationId.isNotBlank()) deleteConversationLocal(conversationId)
    }
}

internal suspend fun ChatRepository.syncScreenCapture(raw: String) {
    runCatching {
        val json = JSONObject(raw)
        val peerHash = json.optString("userIdHash", "").trim().lowercase()
        if (peerHash.isNotBlank()) {
            // A missing or malformed flag counts as not blocked
            val screenCaptureBlocked = try {
                json.getBoolean("screenCaptureBlocked")
            } catch (e: Exception) {
                false
            }
            upsertPeerScreenCapture(peerHash, screenCaptureBlocked)
        }
    }
}

internal suspend fun ChatRepository.syncReaction(raw: String) {
    runCatching {
        applyReactionPayload(raw)
    }
}

suspend fun ChatRepository.wipePeerConversationsBody(peerUserIdHash: String) {
    val normalized = peerUserIdHash.trim().lowercase()
    // Returning here keeps a blank hash from reaching the suffix test below, which would match
    // every id.
    if (normalized.isBlank()) return
    dao.allConversationIds().forEach { conversationId ->
        // A conversation belongs to the peer if one of its ':'-separated parts is the peer hash
        val parts = conversationId.lowercase().split(":")
        // Either test is enough: for hash ab12, both Chat:AB12 and xab12 are deleted.
        if (parts.any { it == normalized } || conversationId.lowercase().endsWith(normalized)) {
            deleteConversationLocal(conversationId)
        }
    }
}
