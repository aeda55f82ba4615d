/*
 * Renders the delete and cancel actions of a chat's long-press menu, and both actions clear
 * menuChat.
 */
package ru.renrolor.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ru.renrolor.app.chat.ChatSummary

@Composable
fun ChatMenuDeleteButtons(
    chat: ChatSummary,
    menuChat: MutableState<ChatSummary?>,
    deleteChat: MutableState<ChatSummary?>,
) {
    val menu = menuChat
    Column {
        // «Избранное» удалить нельзя.
        if (!chat.isSavedMessages) {
            // A single click closes the menu and moves the chat into deleteChat, where code
            // observing that state can pick it up.
            TextButton(
                onClick = {
                    menu.value = null
                    deleteChat.value = chat
                },
            ) {
                Text("Удалить")
            }
        }
        TextButton(onClick = { menu.value = null }) { Text("Отмена") }
    }
}
