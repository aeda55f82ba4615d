/*
 * Holds one lazily built AppContainer for the process and hands its repositories, stores and
 * controllers to UI code, either directly or wrapped in new view models. init must run first,
 * because it stores the application context and creates the container. Every other accessor throws
 * IllegalStateException while the container is still null. Each view-model accessor builds a fresh
 * instance on every call, while the controllers, stores and flows come from the one shared
 * container. bootstrapAfterUnlock checks the device identity and refreshes prekeys, then starts
 * realtime sync and re-decryption.
 */
package ru.renrolor.app.ui

import android.content.Context
import java.security.MessageDigest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import ru.renrolor.app.auth.AuthViewModel
import ru.renrolor.app.calls.CallController
import ru.renrolor.app.chat.ChatListViewModel
import ru.renrolor.app.chat.ChatViewModel
import ru.renrolor.app.core.AppContainer
import ru.renrolor.app.user.SettingsViewModel

object UiGraph {
    /**
     * Volatile so that a container published by getContainer under the lock is seen by threads
     * that read it without locking.
     */
    @Volatile
    private var container: AppContainer? = null

    /**
     * Written on every init call and read only by chatListViewModel, which throws if it is still
     * null.
     */
    @Volatile
    private var appContextRef: Context? = null

    suspend fun isConversationMaskedBlocking(conversationId: String): Boolean {
        val local = container ?: throw IllegalStateException("UiGraph not initialized")
        return local.chatRepository.isConversationMasked(conversationId)
    }

    suspend fun isConversationMutedBlocking(conversationId: String): Boolean {
        val local = container ?: throw IllegalStateException("UiGraph not initialized")
        return local.chatRepository.isConversationMuted(conversationId)
    }

    fun init(context: Context) {
        getContainer(context)
    }

    /**
     * Verifies the device identity key against the session, refreshes prekeys,
     * then starts realtime sync and re-decrypts pending messages.
     */
    suspend fun bootstrapAfterUnlock(preferredConversationId: String? = null) {
        val local = container ?: throw IllegalStateException("UiGraph not initialized")
        // The mismatch is kept in a flag rather than thrown inside the try, because the catch
        // below swallows every Throwable, so the error can only surface after the try block.
        var identityMismatch = false
        try {
            val identity = local.deviceKeyManager.ensureIdentityKey(allowHeal = false)

            // Identity mismatch guard: a stored user hash must equal the SHA-256 of the identity key.
            val digest = MessageDigest.getInstance("SHA-256").digest(identity.toByteArray(Charsets.UTF_8))
            // Each of the 32 digest bytes becomes two lowercase hex digits (byte 0x0a gives "0a"),
            // so expected is 64 characters long and is compared with the trimmed, lowercased
            // stored hash.
            val expected = digest.joinToString("") { String.format("%02x", it) }
            val tokenHash = local.sessionStore.userIdHash()?.trim()?.lowercase()
            // A null or blank stored hash counts as no mismatch, so prekeys are still refreshed.
            // Only a stored hash that is present and different skips the refresh.
            if (!tokenHash.isNullOrBlank() && tokenHash != expected) {
                identityMismatch = true
            } else {
                val newPreKeys = local.preKeyManager.buildRegistrationPreKeys()
                local.authRepository.refreshPreKeys(identity, newPreKeys)
            }
        } catch (e: Throwable) {
            // Ignore: bootstrap is best-effort.
        }

        // Also reached when ensureIdentityKey or refreshPreKeys threw. The flag is then false, so
        // sync below still starts.
        if (identityMismatch) {
            throw IllegalStateException("identity mismatch")
        }

        // Realtime sync is started before pending messages are re-decrypted.
        // preferredConversationId is only passed through to the repository.
        local.chatRepository.startRealtimeSync()
        local.chatRepository.syncPendingAndRedecrypt(preferredConversationId)
    }

    fun authViewModel(): AuthViewModel {
        val local = container ?: throw IllegalStateException("UiGraph not initialized")
        return AuthViewModel(
            repository = local.authRepository,
            preKeyManager = local.preKeyManager,
            sessionStore = local.sessionStore,
            userSettingsRepository = local.userSettingsRepository
        )
    }

    /** Calls-only: make sure realtime sync is running. */
    fun ensureRealtimeForCalls() {
        // Unlike bootstrapAfterUnlock, this starts sync with no identity check or prekey refresh.
        val local = container ?: throw IllegalStateException("UiGraph not initialized")
        local.chatRepository.startRealtimeSync()
    }

    fun chatListViewModel(): ChatListViewModel {
        val local = container ?: throw IllegalStateException("UiGraph not initialized")
        // getContainer sets this reference together with the container, so after init this check
        // passes just as the one above does.
        val ctx = appContextRef ?: throw IllegalStateException("UiGraph context missing")
        return ChatListViewModel(
            appContext = ctx,
            repository = local.chatRepository,
            userSettingsRepository = local.userSettingsRepository,
            callController = local.callController,
            usersApi = ru.renrolor.app.network.ApiFactory.usersApi,
            sessionStore = local.sessionStore
        )
    }

    fun settingsViewModel(): SettingsViewModel {
        val local = container ?: throw IllegalStateException("UiGraph not initialized")
        return SettingsViewModel(
            repository = local.userSettingsRepository,
            appUpdateChecker = local.appUpdateChecker
        )
    }

    fun appUpdateChecker(): ru.renrolor.app.update.AppUpdateChecker {
        val local = container ?: throw IllegalStateException("UiGraph not initialized")
        return local.appUpdateChecker
    }

    fun chatViewModel(conversationId: String, recipientHash: String): ChatViewModel {
        val local = container ?: throw IllegalStateException("UiGraph not initialized")
        return ChatViewModel(
            conversationId,
            recipientHash,
            local.chatRepository
        )
    }

    fun callController(): CallController {
        val local = container ?: throw IllegalStateException("UiGraph not initialized")
        return local.callController
    }

    /**
     * checkNotNull throws IllegalStateException with the same message as the explicit null checks
     * in the other accessors.
     */
    fun sessionStore() = checkNotNull(container) { "UiGraph not initialized" }.sessionStore

    /** Блокировать ли скриншоты. */
    fun currentScreenCaptureBlocked(): Boolean = checkNotNull(container) { "UiGraph not initialized" }
        .sessionStore
        .screenCaptureBlocked()

    fun screenCaptureBlockedFlow(): StateFlow<Boolean> = checkNotNull(container) { "UiGraph not initialized" }
        .sessionStore
        .screenCaptureBlockedFlow
    fun currentThemeMode(): String {
        val local = container ?: throw IllegalStateException("UiGraph not initialized")
        // A blank stored mode falls back to "system". themeModeFlow below returns the stored
        // values without this fallback.
        return local.sessionStore.themeMode().ifBlank { "system" }
    }

    fun themeModeFlow(): StateFlow<String> = checkNotNull(container) { "UiGraph not initialized" }
        .sessionStore
        .themeModeFlow

    fun anyPeerBlocksScreenCaptureFlow(): Flow<Boolean> = checkNotNull(container) { "UiGraph not initialized" }
        .chatRepository
        .anyPeerBlocksScreenCaptureFlow()
    fun requiresLocalUnlock(): Boolean {
        val local = container ?: throw IllegalStateException("UiGraph not initialized")
        return local.authRepository.requiresLocalUnlock()
    }

    fun hasSession(): Boolean {
        val local = container ?: throw IllegalStateException("UiGraph not initialized")
        return local.authRepository.hasSession()
    }

    fun currentPublicId(): String? {
        val local = container ?: throw IllegalStateException("UiGraph not initialized")
        return local.authRepository.publicId()
    }

    fun currentUserIdHash(): String? {
        val local = container ?: throw IllegalStateException("UiGraph not initialized")
        return local.sessionStore.userIdHash()
    }

    private fun getContainer(context: Context): AppContainer {
        // Overwritten on each call, outside the lock. Keeping the application context rather than
        // the caller's context holds no activity alive.
        appContextRef = context.applicationContext
        // Double-checked locking. The first read skips the lock once the container exists, and the
        // second read inside synchronized ensures that concurrent init calls create only one
        // AppContainer.
        return container ?: synchronized(this) {
            container ?: AppContainer(context.applicationContext).also { container = it }
        }
    }
}
