/*
 * Reports whether biometric authentication can run, accepting strong biometrics first and falling
 * back to weak ones.
 */
package ru.renrolor.app.auth

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK

object BiometricUnlockHelper {
    fun isBiometricReady(biometricManager: BiometricManager): Boolean {
        val strongReady = biometricManager.canAuthenticate(BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS
        if (strongReady) return true
        // Weak is queried only when strong is unavailable.
        return biometricManager.canAuthenticate(BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS
    }
}
