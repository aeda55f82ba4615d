/*
 * Manages an AES-256 GCM key held in the Android Keystore under a fixed alias and produces random
 * database passphrases. Both public producers call ensureWrappingKey first, so the key exists
 * before they return. The key is created once and is then reused across calls and app restarts.
 */
package ru.renrolor.app.crypto

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyStore
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

class DatabaseKeyProvider {
    private val alias = "renrolor_db_wrap_key"

    fun ensureWrappingKey() {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        if (keyStore.containsAlias(alias)) return
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        val builder = KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
        // A key that requires user authentication is tried first. If generation throws for any
        // reason, the key is generated again without that requirement.
        try {
            generator.init(builder.setUserAuthenticationRequired(true).build())
            generator.generateKey()
        } catch (_: Exception) {
            generator.init(builder.setUserAuthenticationRequired(false).build())
            generator.generateKey()
        }
    }

    fun generateSqlCipherPassphrase(): ByteArray {
        ensureWrappingKey()
        val random = SecureRandom()
        // 32 bytes from SecureRandom; their value does not depend on the Keystore key.
        val passphrase = ByteArray(32)
        random.nextBytes(passphrase)
        return passphrase
    }

    fun warmUpCryptoObject(): Cipher {
        ensureWrappingKey()
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        // The cipher is initialised for encryption without a supplied IV, so the provider
        // generates one.
        val key = keyStore.getKey(alias, null) as SecretKey
        return Cipher.getInstance("AES/GCM/NoPadding").apply {
            init(Cipher.ENCRYPT_MODE, key)
        }
    }
}
