/*
 * The mute dialog's cancel button resets muteChat to null, dropping the chat chosen for muting.
 */
package ru.renrolor.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ru.renrolor.app.chat.ChatSummary

@Composable
fun MuteDialogCancelButton(muteChat: MutableState<ChatSummary?>) {
    TextButton(onClick = { muteChat.value = null }) { Text("Отмена") }
}
