/*
 * Groups reaction entries under one message id, as listReactions returns them.
 */
package ru.renrolor.app.network

data class MessageReactionsDto(
    val messageId: String,
    val reactions: List<ReactionEntryDto>
)
