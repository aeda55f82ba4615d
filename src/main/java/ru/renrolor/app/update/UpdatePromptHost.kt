/*
 * Checks once for a newer APK while enabled, offers to download or skip it, shows download
 * progress in a dialog that cannot be dismissed, then hands the file to the system installer.
 * Remembered Compose state drives the flow: promptRemote shows the offer dialog, downloading and
 * progress show the progress dialog, and downloadedApk lets the permission callback resume the
 * install. SessionStore persists a skipped version code, so no prompt appears for versions at or
 * below it. Calls run in order: the LaunchedEffect check, the prompt, startDownload,
 * launchInstall, an optional permission screen, then the install intent.
 */
package ru.renrolor.app.update

import android.content.Context
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import java.io.File
import ru.renrolor.app.core.SessionStore
import ru.renrolor.app.ui.UiGraph

/**
 * Переиспользуемый блок проверки обновлений.
 */
@Composable
fun AppUpdatePrompt() {
    // remember keeps one checker and one store for as long as this composable stays in the
    // composition, instead of fetching them again on each recomposition.
    val checker = remember { UiGraph.appUpdateChecker() }
    val sessionStore = remember { UiGraph.sessionStore() }
    UpdatePromptHost(
        enabled = true,
        sessionStore = sessionStore,
        updateChecker = checker
    )
}

@Composable
fun UpdatePromptHost(
    enabled: Boolean,
    sessionStore: SessionStore,
    updateChecker: AppUpdateChecker
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // When this is non-null, the offer dialog is shown, unless a download is running.
    var promptRemote by remember { mutableStateOf<RemoteApkInfo?>(null) }
    var downloading by remember { mutableStateOf(false) }
    var progress by remember { mutableIntStateOf(0) }
    var errorText by remember { mutableStateOf<String?>(null) }
    // Holds the APK between launchInstall and the permission-screen result, so the callback knows
    // which file to install.
    var downloadedApk by remember { mutableStateOf<File?>(null) }
    // Stops the check from repeating while enabled stays true. It is reset when enabled turns
    // false, so enabling again runs a new check.
    var checked by remember { mutableStateOf(false) }

    // Runs when the user returns from the unknown-sources settings. It installs only if the
    // permission is now granted and the file still exists; otherwise nothing happens.
    val installPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        val file = downloadedApk ?: return@rememberLauncherForActivityResult
        if (file.exists() && updateChecker.canInstallPackages()) {
            context.startActivity(updateChecker.installApk(file))
        }
    }

    fun launchInstall(file: File) {
        downloadedApk = file
        if (!updateChecker.canInstallPackages()) {
            Toast.makeText(
                context,
                "Разрешите установку из этого источника, затем подтвердите установку",
                Toast.LENGTH_LONG
            ).show()
            // Any exception from launching the settings screen is caught, so only the toast
            // remains and no install starts.
            runCatching { installPermissionLauncher.launch(updateChecker.unknownSourcesSettingsIntent()) }
            return
        }
        context.startActivity(updateChecker.installApk(file))
    }

    fun startDownload(remote: RemoteApkInfo) {
        // Ignores repeated taps, so a second download cannot start while one is running.
        if (downloading) return
        scope.launch {
            downloading = true
            progress = 0
            errorText = null
            updateChecker.downloadApk(remote) { progress = it }
                .onSuccess { file ->
                    downloading = false
                    progress = 100
                    // Clears the offer before installing, so its dialog does not reappear after
                    // the download completes.
                    promptRemote = null
                    launchInstall(file)
                }
                .onFailure {
                    downloading = false
                    // promptRemote stays set on failure, so the offer dialog returns with this
                    // error text and the user can retry.
                    errorText = it.message ?: "Не удалось скачать обновление"
                }
        }
    }

    LaunchedEffect(enabled) {
        if (!enabled) {
            checked = false
            return@LaunchedEffect
        }
        if (checked) return@LaunchedEffect
        checked = true

        // Обновили APK — сбрасываем отложку «позже», если она не новее текущей версии.
        val skipped = sessionStore.skippedUpdateVersionCode()
        // Example: skipped 42 with current 42 is reset to 0, so version 43 is prompted. Skipped 45
        // with current 42 is kept, so remote 45 stays hidden but 46 is shown.
        if (skipped > 0 && skipped <= updateChecker.currentVersionCode()) {
            sessionStore.setSkippedUpdateVersionCode(0)
        }

        // A failed check is ignored and shows no prompt. The skipped code is read again here
        // because it may have just been reset.
        updateChecker.checkStatus().onSuccess { status ->
            if (status is UpdateStatus.Available &&
                status.remote.versionCode > sessionStore.skippedUpdateVersionCode()
            ) {
                promptRemote = status.remote
            }
        }
    }

    val shownRemote = promptRemote
    shownRemote?.let { remote ->
        if (downloading) return@let
        AlertDialog(
            onDismissRequest = { },
            title = { Text("Доступна новая версия", fontWeight = FontWeight.SemiBold) },
            text = {
                Column {
                    Text(
                        "Установлена ${updateChecker.currentVersionName()}, доступна ${remote.versionName}.\n" +
                            "Обновление ставится поверх — чаты и сессия сохранятся."
                    )
                    errorText?.let {
                        Spacer(Modifier.height(8.dp))
                        Text(it)
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    startDownload(remote)
                }) { Text("Обновиться") }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        sessionStore.setSkippedUpdateVersionCode(remote.versionCode)
                        promptRemote = null
                        errorText = null
                    }
                ) { Text("Пропустить") }
            }
        )
    }

    if (downloading) {
        // promptRemote is cleared only on success, so the version name is still available during
        // the download. If it is blank, only the percentage is shown.
        val downloadingName = shownRemote?.versionName ?: ""
        AlertDialog(
            onDismissRequest = { },
            title = { Text("Загрузка обновления") },
            text = {
                Column(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        if (downloadingName.isNotBlank()) "$downloadingName · $progress%" else "$progress%"
                    )
                    Spacer(Modifier.height(12.dp))
                    LinearProgressIndicator(
                        progress = { (progress / 100f).coerceIn(0f, 1f) },
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = {}, enabled = false) { Text("Подождите…") }
            }
        )
    }
}
