/*
 * Plain data pairing a challenge string with its lifetime in seconds.
 */
package ru.renrolor.app.auth

data class ChallengeResponse(
    val challenge: String,
    val ttlSeconds: Int,
)
