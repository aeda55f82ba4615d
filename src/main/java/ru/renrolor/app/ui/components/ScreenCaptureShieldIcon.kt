/*
 * Draws a small lock-on-phone icon as a composable marker, tinted with the current theme's primary
 * color, and lets callers override its size and accessibility label.
 */
package ru.renrolor.app.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PhonelinkLock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * With no arguments it renders at 18 dp with a default screen-reader description.
 */
@Composable
fun ScreenCaptureShieldIcon(
    size: Dp = 18.dp,
    contentDescription: String = "Запрет скриншотов и записи экрана",
) {
    // Modifier.size sets both width and height, so size = 24.dp gives a 24×24 dp icon.
    Icon(
        imageVector = Icons.Outlined.PhonelinkLock,
        contentDescription = contentDescription,
        modifier = Modifier.size(size),
        tint = MaterialTheme.colorScheme.primary,
    )
}
