/*
 * Shows a caption above ThemeModeButtons and passes it the compact flag, the current theme mode
 * from settings state and the model's setter as the selection callback.
 */
package ru.renrolor.app.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import ru.renrolor.app.user.SettingsUiState
import ru.renrolor.app.user.SettingsViewModel

internal class ThemeModeRowContent(
    private val compact: Boolean,
    private val model: SettingsViewModel,
    private val stateDelegate: State<SettingsUiState>,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = "Тема приложения",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The delegate is read here, during composition, so a theme change recomposes the buttons
        // with the new value.
        val state by stateDelegate
        ThemeModeButtons(compact = compact, current = state.themeMode, onSet = model::setThemeMode)
    }
}
