/*
 * Shows an explanatory caption and a switch bound to the screen capture blocking setting. Each
 * toggle calls the model's setter with the new checked value.
 */
package ru.renrolor.app.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import ru.renrolor.app.user.SettingsUiState
import ru.renrolor.app.user.SettingsViewModel

internal class ScreenCaptureRowContent(
    private val model: SettingsViewModel,
    private val stateDelegate: State<SettingsUiState>,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = "Запрет действует у вас и у собеседников. Рядом с именем появляется значок защиты.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The delegate is read inside the composable, so this block recomposes whenever the
        // setting changes.
        val state by stateDelegate
        SettingsSwitchRow(
            label = "Запрет скриншотов и записи",
            checked = state.screenCaptureBlocked,
            enabled = true,
            onCheckedChange = model::setScreenCaptureBlocked,
        )
    }
}
