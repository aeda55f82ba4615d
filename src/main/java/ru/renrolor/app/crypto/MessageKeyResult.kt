/*
 * Holds the next chain key as hex together with the derived message key bytes.
 */
package ru.renrolor.app.crypto

data class MessageKeyResult(
    val nextChainKeyHex: String,
    val messageKey: ByteArray,
)
