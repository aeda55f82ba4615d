/*
 * Supplies the actions slot of a top app bar. It holds a single icon button whose click calls
 * onOpenSettings and whose icon comes from ChatListButtonContents.settingsIcon.
 */
package ru.renrolor.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * Содержимое actions у TopAppBar: кнопка настроек.
 */
private class TopBarSettingsContent(
    private val onOpenSettings: () -> Unit
) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(actionsScope: RowScope) {
        IconButton(onClick = onOpenSettings, content = ChatListButtonContents.settingsIcon)
    }
}
