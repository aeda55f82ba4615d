/*
 * Detaches a lifecycle observer and clears the active-conversation tracker for one conversationId
 * when the surrounding Compose DisposableEffect leaves composition or restarts.
 */
package ru.renrolor.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import ru.renrolor.app.push.ActiveConversationTracker

internal class ConversationObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val conversationId: String,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        // The observer is removed first, and only then is the tracker asked to clear this
        // conversation's id.
        ActiveConversationTracker.clearIf(conversationId)
    }
}
