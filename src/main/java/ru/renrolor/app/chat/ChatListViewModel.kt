/*
 * Holds the chat list screen state in a single StateFlow and runs all of its work in coroutines on
 * the main dispatcher. load starts realtime sync, retries pending items, and attaches one lasting
 * collector of the repository's chat list. The find-peer dialog flows from input cleanup through a
 * 9-character check to a lookup by public ID. Delete and mute failures are shown through the
 * shared error field.
 */
package ru.renrolor.app.chat

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import ru.renrolor.app.calls.CallController
import ru.renrolor.app.core.SessionStore
import ru.renrolor.app.network.UsersApi
import ru.renrolor.app.push.PushTokenRegistrar
import ru.renrolor.app.user.UserSettingsRepository

class ChatListViewModel(
    private val appContext: Context,
    private val repository: ChatRepository,
    private val userSettingsRepository: UserSettingsRepository,
    private val callController: CallController,
    private val usersApi: UsersApi,
    private val sessionStore: SessionStore
) {
    /**
     * Each update copies the current value, and all writers run on Main, so each read-modify-write
     * happens as one step.
     */
    private val _uiState = MutableStateFlow(ChatListUiState())
    val uiState: StateFlow<ChatListUiState> = _uiState.asStateFlow()
    /**
     * SupervisorJob means that a failed child coroutine does not cancel the others or the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * This guard keeps a single collector of chatsFlow no matter how many times load is called.
     */
    private var observeJob: Job? = null

    fun load() {
        PushTokenRegistrar.registerIfPossible(appContext, usersApi, sessionStore)
        scope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            repository.startRealtimeSync()
            // Sync failures are ignored; the list is still observed below.
            runCatching { repository.syncPendingAndRedecrypt() }
            // On the first call, isLoading stays true until chatsFlow emits. Later calls clear it
            // at once because the collector is already running.
            if (observeJob == null) {
                observeJob = scope.launch {
                    repository.chatsFlow().collectLatest { chats ->
                        _uiState.value = _uiState.value.copy(isLoading = false, chats = chats)
                    }
                }
            } else {
                _uiState.value = _uiState.value.copy(isLoading = false)
            }
        }
    }

    fun showFindPeerDialog() {
        _uiState.value = _uiState.value.copy(
            showFindDialog = true,
            lookupPublicId = "",
            searching = false,
            user = null,
            lookupError = null
        )
    }

    fun hideFindPeerDialog() {
        _uiState.value = _uiState.value.copy(
            showFindDialog = false,
            lookupPublicId = "",
            searching = false,
            user = null,
            lookupError = null
        )
    }

    fun onLookupPublicIdChange(value: String) {
        // For example, "ab-12 c" becomes "AB12C". isLetterOrDigit also keeps non-Latin letters,
        // and anything past 9 characters is dropped.
        val clean = value.uppercase().filter { it.isLetterOrDigit() }.take(9)
        _uiState.value = _uiState.value.copy(lookupPublicId = clean, lookupError = null)
    }

    fun lookupPeer() {
        val publicId = _uiState.value.lookupPublicId.trim()
        // The length is checked on the trimmed value. Typed input is already filtered, but scanned
        // input is not.
        if (publicId.length != 9) {
            _uiState.value = _uiState.value.copy(lookupError = "Public ID должен содержать 9 символов")
            return
        }
        scope.launch {
            // The previous user is cleared so that an old result does not show while the new
            // search runs.
            _uiState.value = _uiState.value.copy(searching = true, user = null, lookupError = null)
            runCatching { userSettingsRepository.lookupByPublicId(publicId) }
                .onSuccess { user ->
                    _uiState.value = _uiState.value.copy(searching = false, user = user)
                }
                .onFailure { error ->
                    _uiState.value = _uiState.value.copy(
                        searching = false,
                        lookupError = error.message ?: "Пользователь не найден"
                    )
                }
        }
    }

    fun applyScannedPublicId(publicId: String) {
        // Scanned IDs are only trimmed and uppercased. They are neither filtered nor cut to 9
        // characters, so they reach lookupPeer's length check unchanged.
        val clean = publicId.trim().uppercase()
        _uiState.value = _uiState.value.copy(
            showFindDialog = true,
            lookupPublicId = clean,
            user = null,
            lookupError = null
        )
        lookupPeer()
    }


    /**
     * Runs the same three steps as load but leaves uiState untouched and does not catch sync
     * failures, so they propagate to the caller.
     */
    suspend fun bootstrap(preferredConversationId: String? = null) {
        PushTokenRegistrar.registerIfPossible(appContext, usersApi, sessionStore)
        repository.startRealtimeSync()
        repository.syncPendingAndRedecrypt(preferredConversationId)
    }

    /**
     * Success changes no state here. Only a failure sets error, using the message or a fixed
     * fallback.
     */
    fun deleteChat(conversationId: String, peerHash: String, scopeMode: String) {
        scope.launch {
            runCatching { repository.deleteConversation(conversationId, peerHash, scopeMode) }
                .onFailure { error ->
                    _uiState.value = _uiState.value.copy(error = error.message ?: "Не удалось удалить чат")
                }
        }
    }

    /**
     * durationMs is passed to the repository unchanged, including null.
     */
    fun muteChat(conversationId: String, durationMs: Long?) {
        scope.launch {
            runCatching { repository.muteConversation(conversationId, durationMs) }
                .onFailure { error ->
                    _uiState.value = _uiState.value.copy(error = error.message ?: "Не удалось изменить звук чата")
                }
        }
    }
}
