/*
 * Turns AuthApi calls and SessionStore state into account operations: publishing a public key with
 * pre-keys, challenge-response login and local PIN checks. Login asks the server for a challenge
 * and lets the caller sign it. It then sends the signature with a device fingerprint for
 * verification and saves the returned token and identifiers in SessionStore. hasSession, publicId
 * and refreshAccessToken later read those values back. Registration and pre-key refresh share one
 * request path.
 */
package ru.renrolor.app.auth

import android.content.Context

import ru.renrolor.app.core.SessionStore
import ru.renrolor.app.crypto.DeviceFingerprint

class AuthRepository(
    private val appContext: Context,
    private val authApi: AuthApi,
    private val sessionStore: SessionStore,
) {
    fun hasSession(): Boolean = sessionStore.accessToken() != null

    /**
     * Biometric unlock is offered only when a session with an app PIN exists and biometric unlock
     * is also enabled in the store.
     */
    fun isBiometricUnlockAvailable(): Boolean = requiresLocalUnlock() && sessionStore.biometricUnlockEnabled()

    suspend fun registerIdentity(
        publicKey: String,
        displayName: String,
        preKeys: List<Map<String, String>>,
    ): String = publishIdentity(publicKey, displayName, preKeys)

    suspend fun refreshPreKeys(publicKey: String, preKeys: List<Map<String, String>>) {
        // Reuses the register endpoint with an empty display name and discards the returned
        // userIdHash.
        publishIdentity(publicKey, "", preKeys)
    }

    private suspend fun publishIdentity(
        publicKey: String,
        displayName: String,
        preKeys: List<Map<String, String>>,
    ): String {
        val response = authApi.register(
            RegisterRequest(
                publicKey = publicKey,
                displayName = displayName,
                preKeys = preKeys,
                deviceFingerprint = DeviceFingerprint.sha256Hex(appContext),
            ),
        )
        return response["userIdHash"] ?: error("userIdHash missing in register response")
    }

    suspend fun login(userIdHash: String, signatureProvider: (String) -> String): LoginResult {
        val challenge = authApi.challenge(ChallengeRequest(userIdHash = userIdHash))
        // The caller's signer receives the raw challenge string, and that same challenge is echoed
        // back with the signature.
        val signature = signatureProvider(challenge.challenge)
        val verify = authApi.verify(
            VerifyRequest(
                userIdHash = userIdHash,
                challenge = challenge.challenge,
                signature = signature,
                deviceFingerprint = DeviceFingerprint.sha256Hex(appContext),
            ),
        )
        sessionStore.saveSession(
            accessToken = verify.accessToken,
            userIdHash = verify.userIdHash,
            publicId = verify.publicId,
        )
        return LoginResult(verify.userIdHash, verify.publicId)
    }

    fun publicId(): String? = sessionStore.publicId()

    /** Logs in again with the saved userIdHash, signing a new challenge. */
    suspend fun refreshAccessToken(signatureProvider: (String) -> String): LoginResult {
        // A null or blank stored hash throws IllegalStateException before any network request is
        // made.
        val userIdHash = sessionStore.userIdHash()?.takeIf { it.isNotBlank() }
            ?: error("Нет сохранённого аккаунта")
        return login(userIdHash, signatureProvider)
    }

    fun requiresLocalUnlock(): Boolean = hasSession() && sessionStore.hasAppPin()

    fun verifyLocalPin(pin: String): Boolean = sessionStore.verifyAppPin(pin)
}
