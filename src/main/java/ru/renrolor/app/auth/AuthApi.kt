/*
 * Declares Retrofit suspend POST calls for the challenge-response login handshake and for
 * publishing an identity, whose response is a raw string map.
 */
package ru.renrolor.app.auth

import retrofit2.http.Body
import retrofit2.http.POST

interface AuthApi {
    @POST("/auth/challenge")
    suspend fun challenge(@Body body: ChallengeRequest): ChallengeResponse

    @POST("/auth/verify")
    suspend fun verify(@Body body: VerifyRequest): VerifyResponse

    @POST("/auth/register")
    suspend fun register(@Body body: RegisterRequest): Map<String, String>
}
