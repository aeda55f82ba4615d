/*
 * Owns an EC signing key pair in the Android Keystore under a fixed alias. It signs challenges
 * with the key and exports the public key as Base64-encoded X.509 bytes. Key health is checked by
 * signing a fixed test string. ensureIdentityKey creates a missing key and replaces a failing one
 * only when allowHeal is true, while currentPublicKeyOrNull only reads and never changes the key.
 */
package ru.renrolor.app.crypto

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.security.keystore.StrongBoxUnavailableException
import auth.UserAuthParams
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.Signature
import java.security.cert.Certificate
import java.util.Base64

class DeviceKeyManager {
    private val alias = "renrolor_identity_signing_key"

    /**
     * Returns the Base64 public key. When the existing key fails the self-test and allowHeal is
     * false, this throws instead of creating a new key pair, whose public key would differ.
     */
    fun ensureIdentityKey(allowHeal: Boolean = false): String {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        if (!keyStore.containsAlias(alias)) {
            generateKeyPair(requireAuth = false)
        } else {
            val healthy = runCatching { signChallenge("renrolor-key-self-test") }.isSuccess
            if (!healthy) {
                if (!allowHeal) {
                    throw IllegalStateException("Ключ устройства недоступен. Войдите заново (старая сессия больше недействительна).")
                }
                // An error while deleting is ignored; generating under the same alias then
                // replaces the entry.
                runCatching { keyStore.deleteEntry(alias) }
                generateKeyPair(requireAuth = false)
            }
        }
        val certificate: Certificate = keyStore.getCertificate(alias)
        return Base64.getEncoder().encodeToString(certificate.publicKey.encoded)
    }

    /**
     * Returns null when the alias is missing, the self-test fails, the certificate is absent or
     * the Keystore throws.
     */
    fun currentPublicKeyOrNull(): String? {
        return runCatching {
            val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            if (!keyStore.containsAlias(alias)) return null
            runCatching { signChallenge("renrolor-key-self-test") }.getOrElse { return null }
            val certificate: Certificate = keyStore.getCertificate(alias) ?: return null
            Base64.getEncoder().encodeToString(certificate.publicKey.encoded)
        }.getOrNull()
    }

    fun deleteIdentityKey() {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        runCatching { keyStore.deleteEntry(alias) }
    }

    /**
     * Signs the UTF-8 bytes of the challenge with SHA256withECDSA and returns the DER signature in
     * Base64. It throws IllegalStateException when no private key is stored under the alias.
     */
    fun signChallenge(challenge: String): String {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        val key = keyStore.getKey(alias, null) as? PrivateKey
            ?: throw IllegalStateException("Identity key is unavailable")
        val signature = Signature.getInstance("SHA256withECDSA").apply {
            initSign(key)
            update(challenge.toByteArray())
        }
        return Base64.getEncoder().encodeToString(signature.sign())
    }

    private fun generateKeyPair(requireAuth: Boolean) {
        val generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore")
        val builder = KeyGenParameterSpec.Builder(
            alias,
            KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY,
        )
            .setDigests(KeyProperties.DIGEST_SHA256)
        if (requireAuth) {
            UserAuthParams.configure(builder.setUserAuthenticationRequired(true))
        } else {
            builder.setUserAuthenticationRequired(false)
        }
        // StrongBox is tried first. Only StrongBoxUnavailableException leads to a retry without
        // it, and any other generation error propagates to the caller.
        try {
            generator.initialize(builder.setIsStrongBoxBacked(true).build())
            generator.generateKeyPair()
        } catch (_: StrongBoxUnavailableException) {
            generator.initialize(builder.setIsStrongBoxBacked(false).build())
            generator.generateKeyPair()
        }
    }
}
