/*
 * Holds one signed prekey: its id, public key and optional signature.
 */
package ru.renrolor.app.network

data class PreKeyBundleSignedKey(
    val keyId: Int,
    val publicKey: String,
    val signature: String?,
)
