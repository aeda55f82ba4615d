/*
 * Renders the inside of one chat message bubble: an optional reply quote, the linked message text,
 * a reaction row and a footer with the time and delivery status. The message and its surroundings
 * are fixed when the instance is built, and invoke only delegates to content, so a call site can
 * use the instance like a composable function. Reactions go back to the view model through an
 * EmojiReactionCallback bound to this same message.
 */
package ru.renrolor.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import ru.renrolor.app.chat.ChatMessage
import ru.renrolor.app.chat.ChatViewModel

internal class ChatMessageRowContent(
        private val message: ChatMessage,
        private val accent: Color,
        private val linkedText: AnnotatedString,
        private val myUserHash: String,
        private val viewModel: ChatViewModel
) {

    @Composable
    operator fun invoke() {
        content()
    }

    @Composable
    fun content() {
        Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp), horizontalAlignment = Alignment.Start) {
            // The safe call plus "== true" treats a null preview like a blank one, so neither
            // draws a quote or the spacer below it.
            if (message.replyToPreview?.isNotBlank() == true) {
                ReplyQuote(message.replyToPreview, message.replyToIsOutgoing, accent)

                Spacer(modifier = Modifier.height(6.dp))
            }
            Text(text = linkedText, style = MaterialTheme.typography.bodyLarge)

            if (message.reactions.isNotEmpty()) {
                // A reaction row appears only when there is at least one reaction, and a tapped
                // emoji reaches viewModel.setReaction for this message through the callback.
                MessageReactionRow(message.reactions, myUserHash, EmojiReactionCallback(viewModel, message))
            }
            val spacing = 4.dp
            // Time and delivery status, aligned to the end of the bubble
            Row(
                    modifier = Modifier.padding(top = spacing).align(Alignment.End),
                    horizontalArrangement = Arrangement.spacedBy(spacing),
                    verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = formatMessageTime(message.timestampMs), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                // Only outgoing messages show a delivery status; incoming ones show the time
                // alone.
                if (message.isOutgoing) {
                    Text(text = deliveryIcon(message.status), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}
