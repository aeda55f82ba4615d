/*
 * One encrypted piece, held as a Base64 nonce and Base64 ciphertext.
 */
package ru.renrolor.app.crypto

data class EncryptedChunk(
    val nonceB64: String,
    val ciphertextB64: String,
)
