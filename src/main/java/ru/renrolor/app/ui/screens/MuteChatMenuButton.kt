package ru.renrolor.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ru.renrolor.app.chat.ChatSummary

/**
 * Кнопка отключения звука в меню чата: закрывает меню и открывает диалог отключения звука для [chat].
 */
@Composable
fun MuteChatMenuButton(
    chat: ChatSummary,
    menuChat: MutableState<ChatSummary?>,
    muteChat: MutableState<ChatSummary?>,
) {
    // Both states change in one click. Clearing menuChat closes the menu, and setting muteChat
    // hands the same chat to the mute dialog.
    TextButton(
    onClick = {
        menuChat.value = null
        muteChat.value = chat
    }
    ) {
        Text("Отключить звук")
    }
}
