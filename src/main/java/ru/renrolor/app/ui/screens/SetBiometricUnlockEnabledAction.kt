/*
 * Adapts the settings model's biometric unlock setter into a Boolean callback and passes each
 * value on unchanged.
 */
package ru.renrolor.app.ui.screens

import ru.renrolor.app.user.SettingsViewModel

internal class SetBiometricUnlockEnabledAction(private val model: SettingsViewModel) : (Boolean) -> Unit {
    override operator fun invoke(enabled: Boolean) {
        model.setBiometricUnlockEnabled(enabled)
    }
}
