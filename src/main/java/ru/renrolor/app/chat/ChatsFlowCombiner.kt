/*
 * Bundles the chat summary, peer privacy and conversation preference lists into one Triple,
 * passing each list through unchanged and in order.
 */
package ru.renrolor.app.chat

import ru.renrolor.app.data.local.ChatSummaryRow
import ru.renrolor.app.data.local.ConversationPrefsEntity
import ru.renrolor.app.data.local.PeerPrivacyEntity

internal class ChatsFlowCombiner {
    suspend operator fun invoke(
        chats: List<ChatSummaryRow>,
        privacy: List<PeerPrivacyEntity>,
        prefs: List<ConversationPrefsEntity>,
    ): Triple<List<ChatSummaryRow>, List<PeerPrivacyEntity>, List<ConversationPrefsEntity>> = Triple(chats, privacy, prefs)
}
