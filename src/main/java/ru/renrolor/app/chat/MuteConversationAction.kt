/*
 * Sets a conversation's mute deadline and keeps its mask flag and PIN hash; without an existing
 * row the mask stays off with no hash.
 */
package ru.renrolor.app.chat

import ru.renrolor.app.data.local.ConversationPrefsEntity

internal class MuteConversationAction(
    private val durationMs: Long?,
    private val repository: ChatRepository,
    private val conversationId: String,
) {
    suspend fun run() {
        // A null duration stores 0, a deadline already past. Any negative value stores
        // MUTE_FOREVER. Otherwise the deadline is now plus the duration, so 3600000 ms means one
        // hour from now.
        val mutedUntil =
            when {
                durationMs == null -> 0L
                durationMs < 0L -> ChatRepository.MUTE_FOREVER
                else -> System.currentTimeMillis() + durationMs
            }
        val existing = repository.dao.conversationPrefs(conversationId)
        repository.dao.upsertConversationPrefs(
            ConversationPrefsEntity(
                conversationId = conversationId,
                mutedUntilEpochMs = mutedUntil,
                maskEnabled = existing?.maskEnabled ?: false,
                maskPinHash = existing?.maskPinHash,
                updatedAtEpochMs = System.currentTimeMillis(),
            ),
        )
    }
}
