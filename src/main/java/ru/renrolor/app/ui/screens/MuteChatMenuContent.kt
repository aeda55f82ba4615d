/*
 * Lists mute choices for one chat. Each choice calls muteChat on the view model with the chat's
 * conversationId, then clears the shared muteChat state.
 */
package ru.renrolor.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import ru.renrolor.app.chat.ChatListViewModel
import ru.renrolor.app.chat.ChatRepository
import ru.renrolor.app.chat.ChatSummary

@Composable
internal fun MuteChatMenuContent(
    viewModel: ChatListViewModel,
    chat: ChatSummary,
    muteChat: MutableState<ChatSummary?>,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Durations are in milliseconds: 3600000 is 60 × 60 × 1000, one hour, and the 8, 12 and 24
        // hour options scale the same way.
        MuteOption("1 час", 3600000L) {
            viewModel.muteChat(chat.conversationId, it)
            // Clearing the shared state after the call resets the selected chat for whoever holds
            // it.
            muteChat.value = null
        }
        MuteOption("8 часов", 28800000L) {
            viewModel.muteChat(chat.conversationId, it)
            muteChat.value = null
        }
        MuteOption("12 часов", 43200000L) {
            viewModel.muteChat(chat.conversationId, it)
            muteChat.value = null
        }
        MuteOption("1 сутки", 86400000L) {
            viewModel.muteChat(chat.conversationId, it)
            muteChat.value = null
        }
        // -1 marks a mute without expiry
        MuteOption("Навсегда", ChatRepository.MUTE_FOREVER) {
            viewModel.muteChat(chat.conversationId, it)
            muteChat.value = null
        }
        // The unmute choice appears only for a chat that is already muted, and it passes null
        // itself rather than the lambda value.
        if (chat.isMuted) {
            MuteOption("Включить уведомления", null) {
                viewModel.muteChat(chat.conversationId, null)
                muteChat.value = null
            }
        }
    }
}
