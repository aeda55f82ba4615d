/*
 * Public profile of a user, used as a lookup result; capture blocking defaults off.
 */
package ru.renrolor.app.user

data class PublicUser(
    val publicId: String,
    val userIdHash: String,
    val displayName: String,
    val screenCaptureBlocked: Boolean = false,
)
