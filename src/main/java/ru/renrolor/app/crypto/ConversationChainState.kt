/*
 * Immutable pair of a hex-encoded chain key and the next index to use.
 */
package ru.renrolor.app.crypto

data class ConversationChainState(
    val chainKeyHex: String,
    val nextIndex: Int,
)
