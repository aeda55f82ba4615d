/*
 * Checks whether a peer blocks screen capture by looking up the trimmed, lowercased hash; blank
 * input or a non-true flag returns false.
 */
package ru.renrolor.app.chat

internal class IsPeerScreenCaptureBlockedAction(
    private val peerUserIdHash: String,
    private val repository: ChatRepository,
) {
    suspend fun run(): Boolean {
        val hash = peerUserIdHash.trim().lowercase()
        if (hash.isBlank()) return false
        return repository.dao.peerScreenCaptureBlocked(hash) == true
    }
}
