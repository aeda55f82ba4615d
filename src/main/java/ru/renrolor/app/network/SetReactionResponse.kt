package ru.renrolor.app.network

/** Реакции на сообщении после применения запроса. */
data class SetReactionResponse(
    val messageId: String,
    val conversationId: String,
    val emoji: String?,
    val reactions: List<ReactionEntryDto>,
)
