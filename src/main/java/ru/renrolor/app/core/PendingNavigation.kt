/*
 * Holds at most one conversation id waiting to be opened, exposed as a StateFlow and cleared when
 * consumed.
 */
package ru.renrolor.app.core

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object PendingNavigation {
    private val _conversationId = MutableStateFlow<String?>(null)
    val conversationId: StateFlow<String?> = _conversationId.asStateFlow()

    fun setConversation(conversationId: String?) {
        // Trims the id; null or blank input stores null, so " abc " becomes "abc".
        _conversationId.value = conversationId?.trim()?.takeIf { it.isNotBlank() }
    }

    /**
     * Returns the current id and resets it to null, so a second call returns null.
     */
    fun consumeConversation(): String? {
        val v = _conversationId.value
        _conversationId.value = null
        return v
    }
}
