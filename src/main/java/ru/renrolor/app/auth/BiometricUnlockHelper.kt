package ru.renrolor.app.auth

import androidx.biometric.BiometricManager

object BiometricUnlockHelper {
    fun isBiometricReady(biometricManager: BiometricManager): Boolean {
        // Ready when either authenticator set returns 0. The first set is queried first and, on 0,
        // the second is never asked.
        val strongReady = biometricManager.canAuthenticate(15) == 0
        if (strongReady) return true
        return biometricManager.canAuthenticate(255) == 0
    }
}
