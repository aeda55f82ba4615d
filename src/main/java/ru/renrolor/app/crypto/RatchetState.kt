/*
 * Hex-encoded root and chain keys plus send and receive counters for one ratchet.
 */
package ru.renrolor.app.crypto

data class RatchetState(
    val rootKeyHex: String,
    val sendChainKeyHex: String,
    val recvChainKeyHex: String,
    val sendCount: Int,
    val recvCount: Int
)
