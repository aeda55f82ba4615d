/*
 * Bundles a public key, optional display name, pre-key maps and optional device fingerprint.
 */
package ru.renrolor.app.auth

data class RegisterRequest(
    val publicKey: String,
    val displayName: String?,
    val preKeys: List<Map<String, String>>,
    val deviceFingerprint: String? = null,
)
