/*
 * Copies a message's plain text to the clipboard and confirms with a short toast. It implements ()
 * -> Unit, so it can be passed directly as a click handler, and invoke delegates to
 * copyToClipboard.
 */
package ru.renrolor.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import ru.renrolor.app.chat.ChatMessage

internal class CopyMessageCallback(
        private val clipboard: ClipboardManager,
        private val message: ChatMessage,
        private val context: Context
) : () -> Unit {

    override fun invoke() {
        copyToClipboard()
    }

    fun copyToClipboard() {
        // Only message.text is copied, wrapped as an AnnotatedString with no styling.
        clipboard.setText(AnnotatedString(message.text))
        Toast.makeText(context, "\u0422\u0435\u043a\u0441\u0442 \u0441\u043a\u043e\u043f\u0438\u0440\u043e\u0432\u0430\u043d", Toast.LENGTH_SHORT).show()
    }
}
