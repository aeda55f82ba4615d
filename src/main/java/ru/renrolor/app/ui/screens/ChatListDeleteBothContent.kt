/*
 * Renders one button that deletes the chat for both participants. On click it calls the view
 * model's deleteChat with scope "both" and a recipient hash worked out from the conversation id
 * and the user's own hash. It then sets the shared deleteChat state to null.
 */
package ru.renrolor.app.ui.screens

import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import ru.renrolor.app.chat.ChatListViewModel
import ru.renrolor.app.chat.ChatSummary

private class ChatListDeleteBothContent(
    private val chat: ChatSummary,
    private val viewModel: ChatListViewModel,
    private val myUserHash: String,
    private val deleteChat: androidx.compose.runtime.MutableState<ChatSummary?>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Button(
                        onClick = remember(chat, viewModel) {
                            {
                                viewModel.deleteChat(
                                    chat.conversationId,
                                    resolveRecipientHash(chat.conversationId, myUserHash),
                                    scopeMode = "both"
                                )
                                // Clearing happens right after the deleteChat call returns; null
                                // means no chat is pending deletion.
                                deleteChat.value = null
                            }
                        },
                        content = ChatListButtonContents.deleteBothLabel
                    )
    }
}
