/*
 * Room entity for one chat message per row in table chat_messages, keyed by a string id, holding
 * conversation, sender, envelope JSON, preview text, direction, status, read state, reply and
 * reactions data.
 */
package ru.renrolor.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * reactionsJson defaults to "[]", the same value the 6-to-7 migration gives rows written before
 * that column existed.
 */
@Entity(tableName = "chat_messages")
data class EncryptedMessageEntity(
    @PrimaryKey val id: String,
    val conversationId: String,
    val senderUserIdHash: String,
    val senderDisplayName: String?,
    val serverMessageId: String?,
    val envelopeJson: String,
    val messagePreview: String,
    val isOutgoing: Boolean,
    val messageStatus: Int,
    val createdAtEpochMs: Long,
    val senderScreenCaptureBlocked: Boolean = false,
    val isRead: Boolean = true,
    val replyToMessageId: String? = null,
    val replyToPreview: String? = null,
    val replyToIsOutgoing: Boolean = false,
    val reactionsJson: String = "[]"
)
