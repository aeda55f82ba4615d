/*
 * Shows a row of two buttons for a chat picked for deletion. One deletes the chat only for the
 * current user (scope "me") and then clears the shared deleteChat state. The other clears that
 * state without deleting anything. Both paths end with deleteChat set to null, so the caller's
 * state returns to having no chat selected.
 */
package ru.renrolor.app.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import ru.renrolor.app.chat.ChatListViewModel
import ru.renrolor.app.chat.ChatSummary

private class ChatListDeleteSelfContent(
    private val chat: ChatSummary,
    private val viewModel: ChatListViewModel,
    private val myUserHash: String,
    private val deleteChat: androidx.compose.runtime.MutableState<ChatSummary?>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Row {
            Button(
                        onClick = remember(chat, viewModel) {
                            {
                                viewModel.deleteChat(
                                    chat.conversationId,
                                    resolveRecipientHash(chat.conversationId, myUserHash),
                                    scopeMode = "me"
                                )
                                deleteChat.value = null
                            }
                        },
                        content = ChatListButtonContents.deleteSelfLabel
                    )
            Button(
                        onClick = remember { { deleteChat.value = null } },
                        content = ChatListButtonContents.cancelLabel
                    )
        }
    }
}
