/*
 * Mute and mask settings for one conversation; defaults are zero timestamps, masking off and no
 * PIN hash.
 */
package ru.renrolor.app.data.local

data class ConversationPrefsEntity(
    val conversationId: String,
    val mutedUntilEpochMs: Long = 0,
    val maskEnabled: Boolean = false,
    val maskPinHash: String? = null,
    val updatedAtEpochMs: Long = 0
)
