/*
 * Room entity for the session_keys table, holding one encrypted chain-state string per
 * conversationId.
 */
package ru.renrolor.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "session_keys")
data class SessionKeyEntity(
    @PrimaryKey
    val conversationId: String,
    val encryptedChainState: String,
    val updatedAtEpochMs: Long,
)
