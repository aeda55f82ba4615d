package ru.renrolor.app.user

/** The signed-in user's own profile as the server and the local settings give it. */
data class UserProfile(
    val userIdHash: String,
    val publicId: String,
    val displayName: String,
    val screenCaptureBlocked: Boolean,
)
