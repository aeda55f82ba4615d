/*
 * Pairs a numeric key id with its public key string.
 */
package ru.renrolor.app.network

data class PreKeyBundleOneTimeKey(
    val keyId: Int,
    val publicKey: String
)
