/*
 * Carries a challenge with its signature, the user id hash and an optional device fingerprint.
 */
package ru.renrolor.app.auth

data class VerifyRequest(
    val userIdHash: String,
    val challenge: String,
    val signature: String,
    val deviceFingerprint: String? = null,
)
