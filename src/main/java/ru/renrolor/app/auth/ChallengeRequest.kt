/*
 * Request body carrying only a user id hash.
 */
package ru.renrolor.app.auth

data class ChallengeRequest(val userIdHash: String)
