/*
 * Manages the signed-in user's profile, security and appearance settings, moving them between the
 * users API and the locally stored session. Each authenticated request sends a bearer token read
 * from the session store. The profile calls combine server replies with cached values such as the
 * public id. PIN, biometric and theme settings live only in the session store, while panic-PIN
 * changes also go to the server. A panic wipe reports to the server when a token exists, then
 * clears realtime, chats, prekeys, the identity key and the session, in that order.
 */
package ru.renrolor.app.user

import ru.renrolor.app.chat.ChatRepository
import ru.renrolor.app.core.SessionStore
import ru.renrolor.app.crypto.DeviceKeyManager
import ru.renrolor.app.crypto.PreKeyManager
import ru.renrolor.app.network.PanicPasswordRequest
import ru.renrolor.app.network.UpdateProfileRequest
import ru.renrolor.app.network.UsersApi

class UserSettingsRepository(
    private val usersApi: UsersApi,
    private val sessionStore: SessionStore,
    private val chatRepository: ChatRepository,
    private val deviceKeyManager: DeviceKeyManager,
    private val preKeyManager: PreKeyManager
) {
    /**
     * Throws IllegalStateException when no access token is stored, so callers fail before any
     * request is sent.
     */
    private fun requireToken(): String {
        return sessionStore.accessToken() ?: throw IllegalStateException("Session expired")
    }

    suspend fun me(): UserProfile {
        val response = usersApi.me("Bearer ${requireToken()}")
        // A null or blank server public id falls back to the cached id, then to a fixed
        // placeholder. Only a non-blank server value overwrites the cache.
        val id = response.publicId?.takeIf { it.isNotBlank() } ?: sessionStore.publicId() ?: "---------"
        if (!response.publicId.isNullOrBlank()) sessionStore.setPublicId(response.publicId)
        // The two flags are OR-ed, so a server false cannot turn off a local block. For example,
        // local true and server false gives true, which is then stored.
        val blocked = sessionStore.screenCaptureBlocked() || response.screenCaptureBlocked
        sessionStore.setScreenCaptureBlocked(blocked)
        return UserProfile(
            userIdHash = response.userIdHash,
            publicId = id,
            displayName = response.displayName ?: "",
            screenCaptureBlocked = blocked
        )
    }

    suspend fun saveDisplayName(displayName: String): UserProfile {
        val response = usersApi.updateProfile(
            "Bearer ${requireToken()}",
            UpdateProfileRequest(displayName = displayName)
        )
        val id = response.publicId?.takeIf { it.isNotBlank() } ?: sessionStore.publicId() ?: "---------"
        if (!response.publicId.isNullOrBlank()) sessionStore.setPublicId(response.publicId)
        // Unlike me(), this replaces the local flag with the server's value outright.
        sessionStore.setScreenCaptureBlocked(response.screenCaptureBlocked)
        return UserProfile(
            userIdHash = response.userIdHash,
            publicId = id,
            displayName = response.displayName ?: "",
            screenCaptureBlocked = response.screenCaptureBlocked
        )
    }

    suspend fun setScreenCaptureBlocked(enabled: Boolean): UserProfile {
        // The local flag is set before the request, so it takes effect even if the call throws. It
        // is written again after success.
        sessionStore.setScreenCaptureBlocked(enabled)
        val response = usersApi.updateProfile(
            "Bearer ${requireToken()}",
            UpdateProfileRequest(screenCaptureBlocked = enabled)
        )
        sessionStore.setScreenCaptureBlocked(enabled)
        // The public id is read from the reply or the cache, but unlike the other profile calls it
        // is never written back here.
        return UserProfile(
            userIdHash = response.userIdHash,
            publicId = response.publicId?.takeIf { it.isNotBlank() } ?: sessionStore.publicId() ?: "---------",
            displayName = response.displayName ?: "",
            screenCaptureBlocked = enabled
        )
    }

    suspend fun lookupByPublicId(publicId: String): PublicUser {
        val response = usersApi.lookup(
            "Bearer ${requireToken()}",
            publicId.trim().uppercase()
        )
        // Any failure to remember the peer's flag is swallowed, so the lookup still returns its
        // result.
        runCatching {
            chatRepository.rememberPeerScreenCapture(response.userIdHash, response.screenCaptureBlocked)
        }
        return PublicUser(
            publicId = response.publicId,
            userIdHash = response.userIdHash,
            displayName = response.displayName ?: "",
            screenCaptureBlocked = response.screenCaptureBlocked
        )
    }

    fun screenCaptureBlocked(): Boolean = sessionStore.screenCaptureBlocked()

    fun cachedPublicId(): String = sessionStore.publicId() ?: "---------"

    // Best-effort removal of all local data; individual failures are ignored.
    private suspend fun wipeLocalDevice() {
        runCatching { chatRepository.stopRealtime() }
        runCatching { chatRepository.clearLocalChats() }
        runCatching { preKeyManager.clearAll() }
        runCatching { deviceKeyManager.deleteIdentityKey() }
        // Each earlier step is wrapped so one failure does not skip the rest. This last step is
        // not wrapped, so any exception from it reaches the caller.
        sessionStore.clear()
    }

    suspend fun executePanicWipeFromUnlock(pin: String) {
        // The token is read directly rather than through requireToken(). With no session, the
        // server call is skipped and the wipe still runs. Server errors are ignored as well.
        val token = sessionStore.accessToken()
        if (token != null) {
            runCatching {
                usersApi.panicUnlock("Bearer $token", PanicPasswordRequest(pin))
            }
        }
        wipeLocalDevice()
    }

    fun hasAppPin(): Boolean = sessionStore.hasAppPin()

    fun setAppPin(pin: String) {
        sessionStore.setAppPin(pin)
    }

    fun verifyAppPin(pin: String): Boolean = sessionStore.verifyAppPin(pin)

    /**
     * Removing the app PIN also clears the local panic PIN. The server's panic password is left
     * unchanged.
     */
    fun clearAppPin() {
        sessionStore.clearAppPin()
        sessionStore.clearPanicPin()
    }

    fun hasPanicPin(): Boolean = sessionStore.hasPanicPin()

    suspend fun setPanicPin(pin: String) {
        // The server is updated first. If that call throws, the local panic PIN is not stored.
        usersApi.setPanicPassword("Bearer ${requireToken()}", PanicPasswordRequest(pin))
        sessionStore.setPanicPin(pin)
    }

    suspend fun clearPanicPin() {
        // The local PIN is cleared first, so it is gone even when no token exists or the request
        // fails.
        sessionStore.clearPanicPin()
        val token = sessionStore.accessToken() ?: return
        // Replace the server-side panic password with a throwaway value.
        val noise = "cleared-${System.currentTimeMillis()}-${(100000..999999).random()}"
        runCatching {
            usersApi.setPanicPassword("Bearer $token", PanicPasswordRequest(noise))
        }
    }

    /**
     * Clears only the local copy; the server keeps its panic password.
     */
    fun clearPanicPinLocal() {
        sessionStore.clearPanicPin()
    }

    fun verifyPanicPin(pin: String): Boolean = sessionStore.verifyPanicPin(pin)

    fun panicPinPlainOrNull(): String? = sessionStore.panicPinPlainOrNull()

    fun biometricUnlockEnabled(): Boolean = sessionStore.biometricUnlockEnabled()

    fun setBiometricUnlockEnabled(enabled: Boolean) {
        sessionStore.setBiometricUnlockEnabled(enabled)
    }

    fun themeMode(): String = sessionStore.themeMode()

    fun setThemeMode(mode: String) {
        sessionStore.setThemeMode(mode)
    }
}
