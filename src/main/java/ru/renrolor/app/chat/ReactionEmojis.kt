/*
 * Fixed list of eight emoji offered as message reactions.
 */
package ru.renrolor.app.chat

/** Набор реакций. */
object ReactionEmojis {
    val ALL = listOf("👍", "❤️", "😂", "😮", "😢", "🔥", "👏", "👎")
}
