/*
 * Holds and updates the UI state of one conversation screen, which is identified by a conversation
 * id and a recipient hash. The state lives in a single StateFlow, and every action replaces it
 * with a copy. Each action validates its input on the caller's thread, then calls the repository
 * in a coroutine on the main dispatcher. Sending, replying, reacting and reporting are silently
 * ignored until the chat is unlocked; this happens either through load finding no mask or through
 * unlockWithPin. load must run first, because it starts sync, reads the mask state and begins
 * observing messages.
 */
package ru.renrolor.app.chat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest

class ChatViewModel(
    private val conversationId: String,
    private val recipientHash: String,
    private val repository: ChatRepository,
) {
    /**
     * The SupervisorJob keeps one failed child coroutine from cancelling its siblings or the
     * message observer.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val _uiState = MutableStateFlow(ChatUiState())
    val uiState: StateFlow<ChatUiState> = _uiState.asStateFlow()
    /**
     * Set once by the first load call, so later load calls never start a second message or
     * screen-capture collector.
     */
    private var observeJob: Job? = null

    /**
     * Clears error and info only; actionError is left unchanged.
     */
    fun clearFeedback() {
        _uiState.value = _uiState.value.copy(error = null, info = null)
    }

    fun clearReply() {
        _uiState.value = _uiState.value.copy(replyTo = null)
    }

    fun disableMask(pin: String) {
        // Only the length is checked here. Whether the PIN is all digits and whether it is correct
        // is left to the repository.
        if (pin.length < 4) {
            _uiState.value = _uiState.value.copy(error = "Введите текущий PIN маски")
            return
        }
        scope.launch {
            val ok = repository.disableChatMask(conversationId, pin)
            if (ok) {
                _uiState.value = _uiState.value.copy(
                    chatMaskEnabled = false,
                    unlocked = true,
                    info = "Маска чата выключена",
                    error = null,
                )
            } else {
                _uiState.value = _uiState.value.copy(error = "Неверный PIN")
            }
        }
    }

    fun enableMask(pin: String, confirmPin: String) {
        // Accepts 4 to 8 digits only: "1234" passes, while "12a4" and "123456789" are rejected.
        if (pin.length < 4 || pin.length > 8 || !pin.all { it.isDigit() }) {
            _uiState.value = _uiState.value.copy(error = "PIN должен быть 4–8 цифр")
            return
        }
        if (pin != confirmPin) {
            _uiState.value = _uiState.value.copy(error = "PIN не совпал")
            return
        }
        scope.launch {
            runCatching { repository.enableChatMask(conversationId, pin) }
                .onSuccess {
                    _uiState.value = _uiState.value.copy(
                        chatMaskEnabled = true,
                        unlocked = true,
                        info = "Маска чата включена. При следующем входе понадобится PIN.",
                        error = null,
                    )
                }
                .onFailure {
                    // The message may be null, which leaves error null and shows no text.
                    _uiState.value = _uiState.value.copy(error = it.message)
                }
        }
    }

    fun load() {
        // Runs on every load call, even when the observers already exist.
        repository.startRealtimeSync()
        scope.launch {
            val masked = repository.isConversationMasked(conversationId)
            val peerBlocks = repository.isPeerScreenCaptureBlocked(recipientHash)
            // A masked chat starts locked (unlocked = false), and an unmasked chat starts
            // unlocked.
            _uiState.value = _uiState.value.copy(
                peerBlocksScreenCapture = peerBlocks,
                chatMaskEnabled = masked,
                unlocked = !masked,
                error = null,
            )
            // Ошибка синхронизации не мешает отметить чат прочитанным
            runCatching { repository.syncPendingAndRedecrypt(conversationId) }
            // Rechecks unlocked from the current state, because an unlockWithPin call that
            // finishes during the sync also allows marking the chat read.
            if (!masked || _uiState.value.unlocked) {
                repository.markConversationRead(conversationId)
            }
        }
        if (observeJob != null) return
        observeJob = scope.launch {
            launch {
                repository.anyPeerBlocksScreenCaptureFlow().collectLatest {
                    // The emitted value is ignored, and the block state for this recipient is
                    // re-read on each emission.
                    val blocked = repository.isPeerScreenCaptureBlocked(recipientHash)
                    _uiState.value = _uiState.value.copy(
                        peerBlocksScreenCapture = blocked,
                    )
                }
            }
            // collectLatest cancels the handling of an older list when a newer one arrives.
            repository.messagesFlow(conversationId).collectLatest { messages ->
                _uiState.value = _uiState.value.copy(messages = messages, actionError = null)
                val hasUndecrypted = messages.any {
                    // A message counts as undecrypted when DecryptMarkers.needsRetry flags its
                    // text or its text equals the literal placeholder.
                    DecryptMarkers.needsRetry(it.text) || it.text == "[Зашифрованное сообщение]"
                }
                if (hasUndecrypted) {
                    // This launch belongs to observeJob's scope rather than to the current
                    // collectLatest iteration, so a newer list does not cancel a retry that is
                    // already running.
                    launch { runCatching { repository.redecryptFailedMessages(conversationId) } }
                }
                // Locked chats are never marked read from new messages.
                if (_uiState.value.unlocked) {
                    repository.markConversationRead(conversationId)
                }
            }
        }
    }

    fun unlockWithPin(pin: String) {
        if (pin.length < 4) {
            _uiState.value = _uiState.value.copy(error = "Введите PIN (минимум 4 цифры)")
            return
        }
        scope.launch {
            val ok = repository.verifyChatMaskPin(conversationId, pin)
            if (ok) {
                _uiState.value = _uiState.value.copy(unlocked = true, error = null)
                // Runs only after the PIN has been verified.
                repository.markConversationRead(conversationId)
            } else {
                _uiState.value = _uiState.value.copy(error = "Неверный PIN")
            }
        }
    }

    fun send(text: String) {
        if (!_uiState.value.unlocked) return
        if (text.isBlank()) return
        // The reply is captured before launching, so a setReplyTo call made during the send does
        // not change the message being sent. On success, replyTo is still cleared.
        val reply = _uiState.value.replyTo
        scope.launch {
            runCatching { repository.sendMessage(conversationId, recipientHash, text, reply) }
                .onSuccess {
                    _uiState.value = _uiState.value.copy(replyTo = null)
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(actionError = e.message ?: "Ошибка отправки")
                }
        }
    }

    /**
     * Passing null removes the reply, the same as clearReply, but unlike clearReply this call is
     * ignored while the chat is locked.
     */
    fun setReplyTo(message: ChatMessage?) {
        if (!_uiState.value.unlocked) return
        _uiState.value = _uiState.value.copy(replyTo = message)
    }

    fun setReaction(message: ChatMessage, emoji: String) {
        if (!_uiState.value.unlocked) return
        scope.launch {
            runCatching { repository.setReaction(message, emoji) }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(actionError = e.message ?: "Не удалось поставить реакцию")
                }
        }
    }

    fun submitReport(reason: String, details: String) {
        if (!_uiState.value.unlocked) return
        scope.launch {
            runCatching { repository.submitReport(conversationId, recipientHash, reason, details) }
                .onSuccess {
                    // A success clears both error fields; a failure sets only actionError.
                    _uiState.value = _uiState.value.copy(info = "Жалоба отправлена", error = null, actionError = null)
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(actionError = e.message ?: "Не удалось отправить жалобу")
                }
        }
    }
}
