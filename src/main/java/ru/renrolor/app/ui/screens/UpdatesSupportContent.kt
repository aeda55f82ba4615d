/*
 * Shows a support button that opens a Telegram chat through the model's intent and falls back to a
 * fixed web address.
 */
package ru.renrolor.app.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ru.renrolor.app.user.SettingsViewModel

internal class UpdatesSupportContent(
    private val context: Context,
    private val model: SettingsViewModel,
) {
    @Composable
    operator fun invoke() {
        OutlinedButton(
            onClick = {
                openSupportChat(context, model)
            },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(text = "Написать в поддержку")
        }
    }

    companion object {
        // Tries the Telegram app first, then the web link, and shows a toast if both fail.
        fun openSupportChat(context: Context, model: SettingsViewModel) {
            // Any exception counts as a failure here, including one thrown while the model builds
            // the intent, not only a missing handling activity.
            runCatching {
                context.startActivity(model.supportTelegramIntent())
            }.recoverCatching {
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_support")),
                )
            }.onFailure {
                // The exception is dropped after the toast, so the caller gets no signal that
                // opening the chat failed.
                Toast.makeText(context, "Не удалось открыть Telegram", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
