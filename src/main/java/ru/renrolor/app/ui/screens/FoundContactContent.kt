/*
 * Renders a found user as a card with the name, the public ID and an open-chat button, and turns a
 * click into a conversation ID plus a peer hash. The composable only lays out fields of the held
 * PublicUser. The click goes through openFoundChat, which reads the current user's hash at click
 * time and passes both values to the caller's callback.
 */
package ru.renrolor.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.renrolor.app.ui.UiGraph
import ru.renrolor.app.ui.components.ScreenCaptureShieldIcon
import ru.renrolor.app.user.PublicUser

internal class FoundContactContent(
    private val user: PublicUser,
    private val onOpenFoundChat: (conversationId: String, peerHash: String) -> Unit,
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A blank or whitespace-only display name falls back to the placeholder text, so
                // the label always shows some name after the colon.
                Text(
                    text = "Найден: ${user.displayName.ifBlank { "Без имени" }}",
                )
                // The shield icon, after a 6 dp gap, appears only when the found user has capture
                // blocking turned on.
                if (user.screenCaptureBlocked) {
                    Spacer(Modifier.size(6.dp))
                    ScreenCaptureShieldIcon(16.dp)
                }
            }
            Text(
                text = "Public ID: ${user.publicId}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Button(
                onClick = {
                    openFoundChat(user, onOpenFoundChat)
                },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(text = "Открыть чат")
            }
        }
    }

    companion object {
        fun openFoundChat(
            user: PublicUser,
            onOpenFoundChat: (conversationId: String, peerHash: String) -> Unit,
        ) {
            // A missing current-user hash becomes an empty string, so the callback still fires
            // instead of being skipped.
            val myHash = UiGraph.currentUserIdHash().orEmpty()
            onOpenFoundChat(buildConversationId(myHash, user.userIdHash), user.userIdHash)
        }
    }
}
