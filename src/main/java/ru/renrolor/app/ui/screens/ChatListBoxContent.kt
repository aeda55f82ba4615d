/*
 * Lays out the chat list inside BoxWithConstraints so that the card width can follow the window
 * width. A centered Surface holds either a spinner or a LazyColumn filled by chatListItems. The
 * PullRefreshIndicator is emitted after the Surface, so it draws on top of it, and both are pinned
 * to the top center. Loading state is read from uiState on each recomposition.
 */
package ru.renrolor.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshState
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ru.renrolor.app.chat.ChatListUiState
import ru.renrolor.app.chat.ChatListViewModel
import ru.renrolor.app.chat.ChatSummary
import androidx.compose.runtime.MutableState

/**
 * Содержимое списка чатов: карточка, ширина которой зависит от ширины окна, внутри — индикатор загрузки или [LazyColumn]; поверх — индикатор pull-to-refresh.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ChatListBoxContent(
    card: Color,
    uiState: State<ChatListUiState>,
    pullRefreshState: PullRefreshState,
    accent: Color,
    subtleText: Color,
    onOpenChat: (ChatSummary, String) -> Unit,
    viewModel: ChatListViewModel,
    myUserHash: String,
    menuChat: MutableState<ChatSummary?>,
) = BoxWithConstraints {
    // На широких окнах карточка списка шире.
    val listWidth = when {
        // The bound is inclusive: an 840dp window gets a 760dp card, and an 839dp window gets a
        // 640dp card.
        maxWidth >= 840.dp -> 760.dp
        else -> 640.dp
    }
    // width comes before fillMaxSize, so the fill only stretches the height. Because width is not
    // requiredWidth, in a window narrower than 640dp the card shrinks to the window.
    Surface(
        modifier = Modifier
            .width(listWidth)
            .fillMaxSize()
            .align(Alignment.TopCenter),
        color = card,
    ) {
        // The spinner replaces the list only while loading with no chats. When chats are already
        // present during a refresh, the list stays and only the pull indicator spins.
        if (uiState.value.isLoading && uiState.value.chats.isEmpty()) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator()
            }
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                chatListItems(uiState, accent, subtleText, onOpenChat, myUserHash, menuChat, viewModel)
            }
        }
    }
    // Индикатор pull-to-refresh поверх списка.
    PullRefreshIndicator(
        refreshing = uiState.value.isLoading,
        state = pullRefreshState,
        modifier = Modifier.align(Alignment.TopCenter),
    )
}
