/*
 * Room entity for the peer_privacy table, one row per userIdHash holding a screen-capture flag and
 * its update time.
 */
package ru.renrolor.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "peer_privacy")
data class PeerPrivacyEntity(
    @PrimaryKey
    val userIdHash: String,
    val screenCaptureBlocked: Boolean,
    val updatedAtEpochMs: Long,
)
