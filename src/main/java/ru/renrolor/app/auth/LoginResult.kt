/*
 * Plain data holding a user id hash and a public id.
 */
package ru.renrolor.app.auth

data class LoginResult(
    val userIdHash: String,
    val publicId: String,
)
