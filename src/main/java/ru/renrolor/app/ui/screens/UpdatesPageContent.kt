/*
 * Renders the updates page: the current version name and code, a note that the update installs
 * over the existing APK, an optional download progress bar and a check button. State arrives as a
 * plain SettingsUiState value rather than a State, so the caller must build a new instance to show
 * changes. The button goes through checkForUpdates, which hands both callbacks to the model. The
 * model then decides whether to ask for install permission or to launch an install intent.
 */
package ru.renrolor.app.ui.screens

import android.content.Intent
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ru.renrolor.app.user.SettingsUiState
import ru.renrolor.app.user.SettingsViewModel

internal class UpdatesPageContent(
    private val state: SettingsUiState,
    private val model: SettingsViewModel,
    private val onNeedInstallPermission: () -> Unit,
    private val onLaunchInstall: (Intent) -> Unit,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = "Версия ${state.appVersionName} (${state.appVersionCode})",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            text = "Обновление ставится поверх текущего APK — чаты, PIN и ключи сохраняются. Не удаляйте приложение.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // A null updateProgress hides both the bar and the percentage. toInt() drops any fraction,
        // and a value of 42 gives a 0.42 bar and the text 42%.
        state.updateProgress?.let { pct ->
            val intPct = pct.toInt()
            LinearProgressIndicator(
                progress = { intPct / 100f },
                modifier = Modifier.fillMaxWidth(),
            )
            Text(
                text = "Загрузка: $intPct%",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // The button is disabled while updateBusy is set, so repeated taps cannot start another
        // check, and its label changes to match.
        Button(
            onClick = {
                checkForUpdates(
                    model = model,
                    onNeedInstallPermission = onNeedInstallPermission,
                    onLaunchInstall = onLaunchInstall,
                )
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.updateBusy,
        ) {
            Text(
                text = if (state.updateBusy) "Проверяем…" else "Проверить обновления",
            )
        }
    }

    companion object {
        fun checkForUpdates(
            model: SettingsViewModel,
            onNeedInstallPermission: () -> Unit,
            onLaunchInstall: (Intent) -> Unit,
        ) {
            model.checkForUpdates(
                onNeedInstallPermission = onNeedInstallPermission,
                onLaunchInstall = onLaunchInstall,
            )
        }
    }
}
