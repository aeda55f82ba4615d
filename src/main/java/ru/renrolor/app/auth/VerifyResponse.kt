/*
 * Holds an access token together with the user id hash and public id.
 */
package ru.renrolor.app.auth

data class VerifyResponse(
    val accessToken: String,
    val userIdHash: String,
    val publicId: String,
)
