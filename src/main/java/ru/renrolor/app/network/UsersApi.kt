/*
 * Retrofit declarations for the user endpoints, all suspend functions run inside a coroutine. Each
 * takes the Authorization header value first, and Retrofit sends it exactly as the caller gives
 * it. The /users/me path is both read and patched.
 */
package ru.renrolor.app.network

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

interface UsersApi {
    @GET("/users/me")
    suspend fun me(@Header("Authorization") bearerToken: String): MeResponse

    /**
     * The userIdHash in this response is the value that preKeyBundle takes as its path segment.
     */
    @GET("/users/lookup/{publicId}")
    suspend fun lookup(
        @Header("Authorization") bearerToken: String,
        @Path("publicId") publicId: String,
    ): PublicUserLookupResponse

    @GET("/users/{userIdHash}/prekey-bundle")
    suspend fun preKeyBundle(
        @Header("Authorization") bearerToken: String,
        @Path("userIdHash") userIdHash: String,
    ): PreKeyBundleResponse

    @PATCH("/users/me")
    suspend fun updateProfile(
        @Header("Authorization") bearerToken: String,
        @Body body: UpdateProfileRequest,
    ): MeResponse

    @POST("/users/push-token")
    suspend fun setPushToken(
        @Header("Authorization") bearerToken: String,
        @Body body: PushTokenRequest,
    ): Map<String, Boolean>

    @POST("/users/panic-password")
    suspend fun setPanicPassword(
        @Header("Authorization") bearerToken: String,
        @Body body: PanicPasswordRequest,
    ): Map<String, Boolean>

    /**
     * Takes the same PanicPasswordRequest as setPanicPassword, but returns a PanicWipeResponse
     * instead of a flag map.
     */
    @POST("/users/panic-unlock")
    suspend fun panicUnlock(
        @Header("Authorization") bearerToken: String,
        @Body body: PanicPasswordRequest,
    ): PanicWipeResponse
}
