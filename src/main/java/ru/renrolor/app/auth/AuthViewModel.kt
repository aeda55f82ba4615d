/*
 * Holds authentication UI state in a StateFlow and rewrites it from coroutines launched on a
 * main-dispatcher scope. Registration first ensures the device identity key and hashes it into a
 * user id. It then builds prekeys, registers, and logs in by signing the server's challenge. PIN
 * and biometric unlock both lead to refreshAndAuthenticate, which logs in again only if the key's
 * hash matches the stored account hash. A panic PIN turns either path into a wipe that leaves an
 * unauthenticated, wiped state.
 */
package ru.renrolor.app.auth

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ru.renrolor.app.core.SessionStore
import ru.renrolor.app.crypto.DeviceKeyManager
import ru.renrolor.app.crypto.PreKeyManager
import ru.renrolor.app.user.UserSettingsRepository
import java.security.MessageDigest

class AuthViewModel(
    private val repository: AuthRepository,
    private val preKeyManager: PreKeyManager,
    private val sessionStore: SessionStore,
    private val userSettingsRepository: UserSettingsRepository
) {
    private val keyManager = DeviceKeyManager()
    /**
     * SupervisorJob keeps a failing child coroutine from cancelling the scope and its other
     * launches.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * The PIN and biometric flags are read once, at construction. They change only when an action
     * writes a new state.
     */
    private val _uiState = MutableStateFlow(
        AuthUiState(
            localPinEnabled = repository.requiresLocalUnlock(),
            biometricAvailable = repository.isBiometricUnlockAvailable()
        )
    )
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    /**
     * Runs synchronously and reports success or the error message as a string instead of throwing.
     */
    fun unlockOrCreateIdentity(): String {
        return try {
            val identity = keyManager.ensureIdentityKey(allowHeal = true)
            val userIdHash = sha256(identity)
            "Identity ready: $userIdHash"
        } catch (e: Exception) {
            "Failed to unlock key: ${e.message}"
        }
    }

    fun signServerChallenge(challenge: String): String = keyManager.signChallenge(challenge)

    fun unlockExistingSessionWithBiometric() {
        // Reads the repository's current setting rather than the flag cached in uiState.
        if (!repository.isBiometricUnlockAvailable()) {
            _uiState.value = _uiState.value.copy(errorMessage = "Биометрия отключена в настройках")
            return
        }
        refreshAndAuthenticate()
    }

    // Wipes silently with the stored panic PIN; a failed wipe still ends in the wiped state.
    fun silentPanicWipeFromBiometricHold() {
        val pin = userSettingsRepository.panicPinPlainOrNull() ?: return
        scope.launch {
            runCatching {
                userSettingsRepository.executePanicWipeFromUnlock(pin)
            }
            // Building a fresh AuthUiState also drops any earlier user id and publicId.
            _uiState.value = AuthUiState(
                isLoading = false,
                authenticated = false,
                localPinEnabled = false,
                biometricAvailable = false,
                panicWipeCompleted = true,
                errorMessage = null
            )
        }
    }

    fun unlockAndLogin(displayName: String) {
        scope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            runCatching {
                val identity = keyManager.ensureIdentityKey(allowHeal = true)
                val userIdHash = sha256(identity)
                val preKeys = preKeyManager.buildRegistrationPreKeys()
                repository.registerIdentity(
                    publicKey = identity,
                    displayName = displayName,
                    preKeys = preKeys
                )
                // Logs in with the hash of the key that was just registered. The lambda signs
                // whatever challenge the repository passes in.
                repository.login(userIdHash) { challenge -> keyManager.signChallenge(challenge) }
            }.onSuccess { r ->
                _uiState.value = AuthUiState(
                    isLoading = false,
                    authenticated = true,
                    userIdHash = r.userIdHash,
                    publicId = r.publicId,
                    errorMessage = null
                )
            }.onFailure {
                // Fields other than isLoading and errorMessage fall back to AuthUiState defaults.
                _uiState.value = AuthUiState(
                    isLoading = false,
                    errorMessage = it.message
                )
            }
        }
    }

    fun unlockExistingSessionWithPin(pin: String) {
        // When no local PIN is required, any pin value goes straight to a server refresh.
        if (!repository.requiresLocalUnlock()) {
            refreshAndAuthenticate()
            return
        }
        // The panic PIN unlocks into a wipe instead of the session.
        if (sessionStore.verifyPanicPin(pin)) {
            scope.launch {
                _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
                runCatching {
                    userSettingsRepository.executePanicWipeFromUnlock(pin)
                }
                _uiState.value = AuthUiState(
                    isLoading = false,
                    authenticated = false,
                    localPinEnabled = false,
                    biometricAvailable = false,
                    panicWipeCompleted = true,
                    errorMessage = null
                )
            }
            return
        }
        // Reached only for a non-panic PIN. A wrong PIN sets the error and leaves the rest of the
        // state as it was.
        if (repository.verifyLocalPin(pin)) {
            refreshAndAuthenticate()
        } else {
            _uiState.value = _uiState.value.copy(errorMessage = "Неверный PIN")
        }
    }

    private fun refreshAndAuthenticate() {
        scope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            runCatching {
                refreshServerSession()
            }.onSuccess { r ->
                _uiState.value = AuthUiState(
                    isLoading = false,
                    authenticated = true,
                    localPinEnabled = false,
                    biometricAvailable = repository.isBiometricUnlockAvailable(),
                    userIdHash = r.userIdHash,
                    publicId = r.publicId,
                    errorMessage = null
                )
            }.onFailure {
                // Every refresh failure, including a key mismatch, discards the access token.
                sessionStore.clearAccessToken()
                _uiState.value = AuthUiState(
                    isLoading = false,
                    authenticated = false,
                    localPinEnabled = false,
                    biometricAvailable = false,
                    errorMessage = it.message ?: "Сессия истекла. Войдите снова."
                )
            }
        }
    }

    private suspend fun refreshServerSession(): LoginResult {
        // Healing is off here, while registration and unlockOrCreateIdentity allow it.
        val identity = keyManager.ensureIdentityKey(allowHeal = false)
        val userIdHash = sha256(identity)
        // The stored account hash must belong to this device's identity key.
        val stored = sessionStore.userIdHash()?.trim()?.lowercase().orEmpty()
        // An empty stored hash skips this check. The comparison ignores case and surrounding
        // spaces, so a stored " AB12 " matches a computed "ab12".
        if (stored.isNotBlank() && stored != userIdHash.lowercase()) {
            throw IllegalStateException("Ключ устройства не совпадает с аккаунтом. Войдите заново.")
        }
        return repository.login(userIdHash) { challenge -> keyManager.signChallenge(challenge) }
    }

    /**
     * Produces lowercase hex with two digits per byte, so SHA-256's 32 bytes give 64 characters.
     */
    private fun sha256(value: String): String = MessageDigest.getInstance("SHA-256")
        .digest(value.toByteArray(Charsets.UTF_8))
        .joinToString(separator = "") { "%02x".format(it) }
}
