/*
 * Adds one row per chat and an optional footer to a LazyListScope. A tap passes the chat and
 * myUserHash to onOpenChat. A long press stores the chat in menuChat, where a chat menu can read
 * it.
 */
package ru.renrolor.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import ru.renrolor.app.chat.ChatListUiState
import ru.renrolor.app.chat.ChatListViewModel
import ru.renrolor.app.chat.ChatSummary

/** Наполнение [LazyColumn] в [ChatListScreen]: строки чатов и подсказка внизу списка. */
fun LazyListScope.chatListItems(
    uiState: State<ChatListUiState>,
    accent: Color,
    subtleText: Color,
    onOpenChat: (ChatSummary, String) -> Unit,
    myUserHash: String,
    menuChat: MutableState<ChatSummary?>,
    viewModel: ChatListViewModel,
) {
    val chats = uiState.value.chats
    // Every row except the last gets a divider: with three chats, indexes 0 and 1 show one.
    itemsIndexed(chats) { index, chat ->
        val showDivider = index < uiState.value.chats.lastIndex
        ChatListRow(
            chat = chat,
            accent = accent,
            subtleText = subtleText,
            showDivider = showDivider,
            onClick = { onOpenChat(chat, myUserHash) },
            onLongClick = { menuChat.value = chat },
        )
    }
    // Подсказка внизу, если в списке нет чатов, кроме «Избранного».
    if (uiState.value.chats.all { it.isSavedMessages }) {
        // all returns true on an empty list, so this footer appears both when there are no chats
        // and when only Saved Messages remain.
        item {
            ChatListEmptyFooter(
                subtleText = subtleText,
                viewModel = viewModel,
            )
        }
    }
}
