/*
 * An immutable snapshot of the authentication screen: loading and auth flags, PIN and biometric
 * availability, wipe result, identifiers and error text.
 */
package ru.renrolor.app.auth

data class AuthUiState(
    val isLoading: Boolean = false,
    val authenticated: Boolean = false,
    val localPinEnabled: Boolean = false,
    val biometricAvailable: Boolean = false,
    val panicWipeCompleted: Boolean = false,
    val userIdHash: String? = null,
    val publicId: String? = null,
    val errorMessage: String? = null,
)
