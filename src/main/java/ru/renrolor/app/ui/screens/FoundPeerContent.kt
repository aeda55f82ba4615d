/*
 * Shows a found user as a padded column made of a name row, a small muted ID line and a full-width
 * button. Tapping the button hands the same PublicUser back through onOpenChat, so the caller
 * decides what opening a chat means. This composable holds no state of its own.
 */
package ru.renrolor.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ru.renrolor.app.ui.components.ScreenCaptureShieldIcon
import ru.renrolor.app.user.PublicUser

@Composable
internal fun FoundPeerContent(
    found: PublicUser,
    onOpenChat: (PublicUser) -> Unit,
) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // A blank name, including one made only of spaces, falls back to a fixed placeholder so
        // the row never shows empty text.
        val shownName = if (found.displayName.isBlank()) "Без ника" else found.displayName
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = shownName,
                fontWeight = FontWeight.SemiBold,
            )
            // The spacer and shield icon appear only when screen capture is flagged as blocked for
            // this user; otherwise the name stands alone.
            if (found.screenCaptureBlocked) {
                Spacer(Modifier.width(6.dp))
                ScreenCaptureShieldIcon(16.dp)
            }
        }
        Text(
            text = "ID: ${found.publicId}",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        Button(
            onClick = { onOpenChat(found) },
            modifier = Modifier.fillMaxWidth(),
        ) {
            OpenChatButtonContent()
        }
    }
}

@Composable
internal fun OpenChatButtonContent() {
    Text("Открыть чат")
}
