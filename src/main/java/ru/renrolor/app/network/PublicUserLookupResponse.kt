/*
 * Result of looking up a user by public id, with optional display name.
 */
package ru.renrolor.app.network

import com.squareup.moshi.Json

data class PublicUserLookupResponse(
    val publicId: String,
    val userIdHash: String,
    val displayName: String?,
    @Json(name = "screenCaptureBlocked") val screenCaptureBlocked: Boolean = false,
)
