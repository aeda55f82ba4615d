/*
 * Draws the chat-list header: the brand wordmark above a row that shows the user's public ID,
 * sometimes followed by a shield icon. Tapping the row copies the ID to the clipboard and shows a
 * short toast. The tap only works when the ID is not blank and differs from the fixed dash string.
 * The shield appears while screenCaptureBlocked holds true; that State is read during composition,
 * so a change to it recomposes the header.
 */
package ru.renrolor.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.renrolor.app.ui.components.BrandWordmark
import ru.renrolor.app.ui.components.ScreenCaptureShieldIcon

private class ChatListHeaderContent(
    private val myPublicId: String,
    private val clipboard: androidx.compose.ui.platform.ClipboardManager,
    private val context: Context,
    private val subtleText: Color,
    private val screenCaptureBlocked: androidx.compose.runtime.State<Boolean>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Column {
            BrandWordmark(fontSize = 20.sp)
            Row(
                        modifier = Modifier.clickable(
                            enabled = myPublicId.isNotBlank() && myPublicId != "---------",
                            onClick = remember(clipboard, context, myPublicId) {
                                {
                                    clipboard.setText(AnnotatedString(myPublicId))
                                    Toast.makeText(context, "ID скопирован", Toast.LENGTH_SHORT).show()
                                }
                            }),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "Ваш ID: " + myPublicId,
                            color = subtleText,
                            style = MaterialTheme.typography.labelMedium
                        )
                        if (screenCaptureBlocked.value) {
                            // The 6 dp spacer is added only together with the icon, so the text
                            // has no trailing gap when capture is not blocked.
                            Spacer(modifier = Modifier.width(6.dp))
                            ScreenCaptureShieldIcon(size = 15.dp)
                        }
                    }
        }
    }
}
