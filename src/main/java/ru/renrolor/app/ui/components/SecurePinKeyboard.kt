package ru.renrolor.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

/**
 * A single line with an ellipsis keeps a long label from wrapping onto a second line inside the
 * key.
 */
val securePinKeyboardLambda1: @Composable RowScope.() -> Unit = {
    Text(
        text = "Смешать",
        fontSize = 13.sp,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        maxLines = 1,
    )
}

// Backspace key label.
val securePinKeyboardLambda2: @Composable RowScope.() -> Unit = {
    Text(
        text = "⌫",
        fontSize = 18.sp,
    )
}

/**
 * Uses the same text settings as the other word key so both labels render alike.
 */
val securePinKeyboardLambda3: @Composable RowScope.() -> Unit = {
    Text(
        text = "Сброс",
        fontSize = 13.sp,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        maxLines = 1,
    )
}
