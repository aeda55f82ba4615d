/*
 * Derives chat keys from shared secrets with HMAC-SHA256 and encrypts single messages with
 * AES-GCM. initConversationChain seeds a chain from the ratchet's send chain. nextMessageKey then
 * turns a chain key and step into a message key and the next chain key, which the caller must keep
 * for the following step. Keys pass between calls as lowercase hex.
 */
package ru.renrolor.app.crypto

import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

object SignalLite {
    /**
     * The root key comes from the secret, and both chains come from the root under distinct
     * labels, so two peers holding the same secret get identical states.
     */
    fun initRatchet(sharedSecret: ByteArray): RatchetState {
        val rootKey = hmacSha256(sharedSecret, "renrolor-root-key")
        val sendChain = hmacSha256(rootKey, "renrolor-send-chain")
        val recvChain = hmacSha256(rootKey, "renrolor-recv-chain")
        return RatchetState(
            rootKeyHex = rootKey.toHex(),
            sendChainKeyHex = sendChain.toHex(),
            recvChainKeyHex = recvChain.toHex(),
            sendCount = 0,
            recvCount = 0
        )
    }

    fun initConversationChain(sharedSecret: ByteArray): ConversationChainState {
        val ratchet = initRatchet(sharedSecret)
        return ConversationChainState(ratchet.sendChainKeyHex, 0)
    }

    fun nextMessageKey(chainKeyHex: String, step: Int): MessageKeyResult {
        val chainKey = hexToBytes(chainKeyHex)
        // The step is part of each label, so step 3 uses "renrolor-msg-key-3". Both sides must use
        // the same step to reach the same key.
        val messageKey = hmacSha256(chainKey, "renrolor-msg-key-$step")
        val nextChain = hmacSha256(chainKey, "renrolor-next-chain-$step")
        return MessageKeyResult(nextChain.toHex(), messageKey)
    }

    /** Returns the pair (nonce hex, ciphertext hex). */
    fun encryptWithMessageKey(messageKey: ByteArray, plaintextUtf8: String): Pair<String, String> {
        val nonce = ByteArray(12)
        SecureRandom().nextBytes(nonce)
        // Hashing turns a message key of any length into the 32-byte AES key.
        val keyBytes = MessageDigest.getInstance("SHA-256").digest(messageKey)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(keyBytes, 0, 32, "AES"), GCMParameterSpec(128, nonce))
        // The result carries the 16-byte GCM tag, so a 5-byte plaintext gives 21 bytes, which is
        // 42 hex characters.
        val encrypted = cipher.doFinal(plaintextUtf8.toByteArray(Charsets.UTF_8))
        return Pair(nonce.toHex(), encrypted.toHex())
    }

    fun decryptWithMessageKey(messageKey: ByteArray, nonceHex: String, ciphertextHex: String): String {
        val nonce = hexToBytes(nonceHex)
        val ciphertext = hexToBytes(ciphertextHex)
        val keyBytes = MessageDigest.getInstance("SHA-256").digest(messageKey)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(keyBytes, 0, 32, "AES"), GCMParameterSpec(128, nonce))
        // This throws if the tag does not match the key, nonce and ciphertext.
        val plain = cipher.doFinal(ciphertext)
        return String(plain, Charsets.UTF_8)
    }

    fun deriveSessionSecret(sharedSecrets: List<ByteArray>): ByteArray {
        // reduce throws on an empty list. Secrets are joined in list order, so a different order
        // gives a different secret.
        val combined = sharedSecrets.reduce { acc, bytes -> acc + bytes }
        return hmacSha256(combined, "renrolor-session-v1")
    }

    private fun hmacSha256(keyBytes: ByteArray, data: String): ByteArray {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(keyBytes, "HmacSHA256"))
        return mac.doFinal(data.toByteArray(Charsets.UTF_8))
    }

    fun ByteArray.toHex(): String = joinToString("") { String.format("%02x", it) }

    fun hexToBytes(hex: String): ByteArray {
        require(hex.length % 2 == 0) { "Invalid hex length" }
        return ByteArray(hex.length / 2) { idx ->
            val i = idx * 2
            // For example, "0aff" gives the bytes 0x0a and 0xff. A pair that is not hex throws
            // NumberFormatException.
            hex.substring(i, i + 2).toInt(16).toByte()
        }
    }
}
