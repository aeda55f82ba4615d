/*
 * Creates 256-bit AES keys and seals each chunk with AES-GCM, returning the IV and ciphertext as
 * unwrapped Base64 in an EncryptedChunk.
 */
package ru.renrolor.app.crypto

import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

object MediaCipher {
    fun generateMediaKey(): SecretKey {
        val keyGenerator = KeyGenerator.getInstance("AES")
        keyGenerator.init(256)
        return keyGenerator.generateKey()
    }

    fun encryptChunk(chunk: ByteArray, key: SecretKey): EncryptedChunk {
        // Each call draws a new random 12-byte IV, and doFinal appends the 128-bit tag to the
        // ciphertext.
        val iv = ByteArray(12)
        SecureRandom().nextBytes(iv)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(128, iv))
        val ciphertext = cipher.doFinal(chunk)
        return EncryptedChunk(
            Base64.encodeToString(iv, Base64.NO_WRAP),
            Base64.encodeToString(ciphertext, Base64.NO_WRAP)
        )
    }
}
