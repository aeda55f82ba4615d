package ru.renrolor.app.chat

import ru.renrolor.app.user.PublicUser

/**
 * The chat list and the find-peer dialog: lookupPublicId is the typed ID, user the peer found.
 */
data class ChatListUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val chats: List<ChatSummary> = emptyList(),
    val showFindDialog: Boolean = false,
    val lookupPublicId: String = "",
    val searching: Boolean = false,
    val user: PublicUser? = null,
    val lookupError: String? = null,
)
