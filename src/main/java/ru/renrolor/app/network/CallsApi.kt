/*
 * Retrofit calls for ICE servers and call history; the token string is sent unchanged as the
 * Authorization header.
 */
package ru.renrolor.app.network

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface CallsApi {
  /**
   * Leading slashes resolve these paths from the host root, ignoring any path in the base URL.
   */
  @GET("/calls/ice-servers")
  suspend fun iceServers(
    @Header("Authorization") bearerToken: String
  ): IceServersResponse

  @GET("/calls/history")
  suspend fun history(
    @Header("Authorization") bearerToken: String,
    @Query("conversationId") conversationId: String,
    @Query("limit") limit: Int = 50
  ): List<CallHistoryItemDto>
}
