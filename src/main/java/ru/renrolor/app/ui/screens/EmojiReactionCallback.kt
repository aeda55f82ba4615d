/*
 * Binds one message to the view model's setReaction, giving a (String) -> Unit that is called with
 * the chosen emoji.
 */
package ru.renrolor.app.ui.screens

import ru.renrolor.app.chat.ChatMessage
import ru.renrolor.app.chat.ChatViewModel

internal class EmojiReactionCallback(
        private val viewModel: ChatViewModel,
        private val message: ChatMessage
) : (String) -> Unit {

    override fun invoke(emoji: String) {
        viewModel.setReaction(message, emoji)
    }
}
