/*
 * The identity key is required, while the signed and one-time prekeys may each be null.
 */
package ru.renrolor.app.network

data class PreKeyBundleResponse(
    val identityKey: String,
    val signedPreKey: PreKeyBundleSignedKey?,
    val oneTimePreKey: PreKeyBundleOneTimeKey?
)
