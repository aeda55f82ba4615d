/*
 * Holds a user's id hash, optional public id and name, and a screen-capture flag that defaults to
 * false.
 */
package ru.renrolor.app.network

import com.squareup.moshi.Json

data class MeResponse(
    val userIdHash: String,
    val publicId: String?,
    val displayName: String?,
    @Json(name = "screenCaptureBlocked")
    val screenCaptureBlocked: Boolean = false
)
