/*
 * Renders a search button's content inside a row: an 18 dp spinner with a 2 dp stroke while
 * loading is true, otherwise the text label.
 */
package ru.renrolor.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.FindPeerButtonLabel(loading: Boolean) {
    // Only one branch is emitted, so the button shows progress or the label, never both.
    if (loading) {
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            strokeWidth = 2.dp,
        )
    } else {
        Text("Найти")
    }
}
