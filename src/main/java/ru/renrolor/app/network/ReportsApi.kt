/*
 * Retrofit call that posts a report with an Authorization header and returns the reply as an
 * untyped JSON map.
 */
package ru.renrolor.app.network

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface ReportsApi {
    @POST("/reports")
    suspend fun create(
        @Header("Authorization") bearerToken: String,
        @Body body: CreateReportRequest,
    ): Map<String, Any?>
}
