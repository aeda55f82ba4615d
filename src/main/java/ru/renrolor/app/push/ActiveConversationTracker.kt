package ru.renrolor.app.push

/**
 * Process-wide flag holding the id of the conversation that is currently
 * visible on screen. The FCM service reads it before posting a message
 * notification and skips the notification for that conversation.
 *
 * Ids are normalised to trimmed lower case; a blank id counts as none.
 * The field is volatile because writes and reads come from different threads.
 */
object ActiveConversationTracker {

    @Volatile
    private var visibleConversationId: String? = null

    fun isVisible(conversationId: String): Boolean {
        val current = visibleConversationId ?: return false
        // A blank argument normalises to null, which never equals the stored non-null id, so a
        // blank id never matches.
        return current == conversationId.trim().lowercase().takeIf { it.isNotBlank() }
    }

    fun setVisible(conversationId: String?) {
        visibleConversationId = conversationId?.trim()?.lowercase()?.takeIf { it.isNotBlank() }
    }

    fun clearIf(conversationId: String) {
        val normalized = conversationId.trim().lowercase().takeIf { it.isNotBlank() } ?: return
        // This clears only while the stored id still matches, so a later setVisible for another
        // conversation is left in place.
        if (visibleConversationId == normalized) {
            visibleConversationId = null
        }
    }
}
