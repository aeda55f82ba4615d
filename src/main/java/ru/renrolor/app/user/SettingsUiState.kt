/*
 * Immutable snapshot of the settings screen, starting in a loading state with a placeholder public
 * ID until real values replace it.
 */
package ru.renrolor.app.user

/**
 * Nullable fields use null for absence: no lookup result, no update progress value, and no info or
 * error message.
 */
data class SettingsUiState(
    val isLoading: Boolean = true,
    val isFindingUser: Boolean = false,
    val publicId: String = "---------",
    val displayName: String = "",
    val themeMode: String = "system",
    val hasAppPin: Boolean = false,
    val hasPanicPin: Boolean = false,
    val biometricUnlockEnabled: Boolean = false,
    val screenCaptureBlocked: Boolean = false,
    val lookupResult: PublicUser? = null,
    val appVersionName: String = "",
    val appVersionCode: Int = 0,
    val updateBusy: Boolean = false,
    val updateProgress: Int? = null,
    val updateReadyToInstall: Boolean = false,
    val installPermissionRequired: Boolean = false,
    val info: String? = null,
    val error: String? = null,
)
