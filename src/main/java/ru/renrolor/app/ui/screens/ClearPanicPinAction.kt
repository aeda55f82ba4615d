/*
 * Wraps the settings model's panic PIN clearing as a no-argument callback.
 */
package ru.renrolor.app.ui.screens

import ru.renrolor.app.user.SettingsViewModel

internal class ClearPanicPinAction(private val model: SettingsViewModel) : () -> Unit {
    override operator fun invoke() {
        model.clearPanicPin()
    }
}
