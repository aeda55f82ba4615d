package ru.renrolor.app.update

import android.content.Context
import android.os.Build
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
fun UpdatePromptHost(appContext: Context) {
    val offerScope = rememberCoroutineScope()
    // Kept only in memory, so a skipped version is offered again after the
    // process restarts.
    var skippedCode by remember { mutableIntStateOf(0) }
    var remote by remember { mutableStateOf<RemoteApkInfo?>(null) }
    var progress by remember { mutableStateOf<Float?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(Unit) {
        val installed = runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                appContext.packageManager.getPackageInfo(appContext.packageName, 0).longVersionCode
            } else {
                @Suppress("DEPRECATION")
                appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionCode.toLong()
            }
        }.getOrDefault(0L)
        remote = UpdateChecker.fetch("https://chat.example")
            ?.takeIf { it.versionCode > installed }
    }

    val info = remote ?: return
    if (skippedCode == info.versionCode) return

    if (progress != null) {
        // Blocking progress dialog while the update is downloaded.
        AlertDialog(
            onDismissRequest = { /* no dismiss while downloading */ },
            title = { Text("Загрузка обновления") },
            text = {
                Column {
                    LinearProgressIndicator(
                        progress = { progress ?: 0f },
                        modifier = Modifier.fillMaxWidth()
                    )
                    error?.let { msg ->
                        Spacer(Modifier.height(8.dp))
                        Text(msg)
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = {}, enabled = false) { Text("Подождите…") }
            },
            dismissButton = if (error != null) {
                { TextButton(onClick = { progress = null; error = null }) { Text("Закрыть") } }
            } else null
        )
        return
    }

    AlertDialog(
        onDismissRequest = { skippedCode = info.versionCode },
        title = { Text("Доступна новая версия", fontWeight = FontWeight.SemiBold) },
        confirmButton = {
            TextButton(onClick = {
                progress = 0f
                error = null
                offerScope.launch {
                    val result = UpdateDownloader(appContext).downloadAndInstall(
                        info.apkUrl,
                        onProgress = { p -> progress = p }
                    )
                    result.onFailure { e ->
                        error = "Не удалось обновить: ${e.message ?: e::class.java.simpleName}"
                    }
                    progress = null
                }
            }) { Text("Обновиться") }
        },
        dismissButton = { TextButton(onClick = { skippedCode = info.versionCode }) { Text("Пропустить") } }
    )
}
