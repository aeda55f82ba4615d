package ru.renrolor.app.network

/** Одна реакция пользователя на сообщение. */
data class ReactionEntryDto(
    val emoji: String,
    val userIdHash: String,
)
