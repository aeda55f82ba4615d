/*
 * Builds what the chat list shows when there are no conversations. It is a centered column with a
 * title, a hint about using Favorites or finding someone by QR or Public ID, and a text button
 * that opens the find-peer dialog through the view model. ChatListEmptyFooter keeps a remembered
 * ChatListEmptyStateContent and invokes it with its own LazyItemScope, so the block can sit as an
 * item in a lazy list.
 */
package ru.renrolor.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ru.renrolor.app.chat.ChatListViewModel

/**
 * Тело item пустого состояния списка чатов.
 */
private class ChatListEmptyStateContent(
    private val subtleText: Color,
    private val viewModel: ChatListViewModel
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(24.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // Typography is read from the theme once and shared by both texts.
                            val typography = MaterialTheme.typography
                            Text(
                                text = "Пока нет диалогов",
                                fontWeight = FontWeight.SemiBold,
                                style = typography.titleMedium
                            )
                            Text(
                                text = "Откройте «Избранное» для заметок или найдите собеседника по QR / Public ID.",
                                modifier = Modifier.padding(top = 8.dp),
                                color = subtleText,
                                textAlign = TextAlign.Center,
                                style = typography.bodyMedium
                            )
                            TextButton(
                                onClick = remember(viewModel) { viewModel::showFindPeerDialog },
                                modifier = Modifier.padding(top = 14.dp),
                                content = ChatListButtonContents.findPeerLabel
                            )
                        }
    }
}

/** Footer item of the chat list; its body is [ChatListEmptyStateContent]. */
@Composable
fun LazyItemScope.ChatListEmptyFooter(subtleText: Color, viewModel: ChatListViewModel) {
    // The instance is remembered with both arguments as keys. It is kept until the color or the
    // view model changes, and a new pair builds a new one.
    val content = remember(subtleText, viewModel) { ChatListEmptyStateContent(subtleText, viewModel) }
    // The footer's own item scope is passed on as the content's argument.
    content(this)
}
