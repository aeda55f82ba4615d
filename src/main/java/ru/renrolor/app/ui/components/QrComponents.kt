package ru.renrolor.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The RowScope receiver matches the content slot of Material3 buttons, so these can be passed
 * directly.
 */
val qrComponentsLambda1: @Composable RowScope.() -> Unit = {
    Text("Поделиться")
}

val qrComponentsLambda2: @Composable RowScope.() -> Unit = {
    Text("Закрыть")
}

val qrComponentsLambda3: @Composable () -> Unit = {
    Text("Мой QR-код")
}
