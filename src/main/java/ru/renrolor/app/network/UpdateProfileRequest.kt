/*
 * Profile update body in which both fields are optional and default to null.
 */
package ru.renrolor.app.network

import com.squareup.moshi.Json

data class UpdateProfileRequest(
    val displayName: String? = null,
    /** Режим «запрет записи экрана». */
    @Json(name = "screenCaptureBlocked") val screenCaptureBlocked: Boolean? = null,
)
