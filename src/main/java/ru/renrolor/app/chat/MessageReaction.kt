/*
 * Pairs a reaction emoji with the hash identifying its user.
 */
package ru.renrolor.app.chat

data class MessageReaction(
    val emoji: String,
    val userIdHash: String,
)
