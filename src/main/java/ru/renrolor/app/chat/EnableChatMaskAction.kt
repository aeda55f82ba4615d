/*
 * Turns on the chat mask for one conversation and stores only the PIN's hash from
 * repository.sha256. The existing mute deadline is carried over, or 0 when no preferences row
 * exists yet.
 */
package ru.renrolor.app.chat

import ru.renrolor.app.data.local.ConversationPrefsEntity

internal class EnableChatMaskAction(
    private val pin: String,
    private val repository: ChatRepository,
    private val conversationId: String,
) {
    suspend fun run() {
        // The PIN must be 4 to 8 characters, all digits; otherwise require throws
        // IllegalArgumentException before anything is read or written.
        require(pin.length in 4..8 && pin.all { it.isDigit() }) {
            "PIN должен быть 4–8 цифр"
        }
        val existing = repository.dao.conversationPrefs(conversationId)
        repository.dao.upsertConversationPrefs(
            ConversationPrefsEntity(
                conversationId = conversationId,
                mutedUntilEpochMs = existing?.mutedUntilEpochMs ?: 0L,
                maskEnabled = true,
                maskPinHash = repository.sha256(pin),
                updatedAtEpochMs = System.currentTimeMillis(),
            ),
        )
    }
}
