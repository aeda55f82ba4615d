package ru.renrolor.app.network

/** Запрос на установку своей реакции [emoji] на сообщение [messageId]. */
data class SetReactionRequest(
    val messageId: String,
    val emoji: String,
)
