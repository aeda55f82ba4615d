/*
 * Keeps one end-to-end encrypted session per conversation, persisted as a JSON chain state through
 * EncryptedDao. encryptOutgoing reuses a stored send chain, or builds a fresh one from the peer's
 * pre-key bundle and attaches a sessionInit block so the receiver can derive the same secret.
 * decryptIncoming accepts that block to build a mirrored responder chain, then advances the
 * receive chain and keeps keys for indices that arrived out of order. Chain state is written only
 * after a step succeeds, so a failed decryption leaves the stored session unchanged. Most rejected
 * input comes back as a fixed placeholder string rather than an exception.
 */
package ru.renrolor.app.crypto

import android.util.Base64
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import org.json.JSONObject
import ru.renrolor.app.data.local.EncryptedDao
import ru.renrolor.app.data.local.SessionKeyEntity
import ru.renrolor.app.network.UsersApi

class E2eeSessionManager(
    private val dao: EncryptedDao,
    private val usersApi: UsersApi,
    private val preKeyManager: PreKeyManager
) {
    companion object {
        private const val PROTOCOL_VERSION = "v1alpha1"
        /**
         * Largest forward jump in message index a single incoming message may force the receive
         * chain to derive.
         */
        private const val MAX_SKIP = 100
        /**
         * Cap on retained out-of-order keys; pruneSkipped drops the lowest indices first.
         */
        private const val MAX_SKIPPED_STORED = 100
    }

    /**
     * Unknown fields are ignored, so stored JSON with extra keys still decodes.
     */
    private val json = Json { ignoreUnknownKeys = true }

    @Serializable
    data class StoredChainState(
        val ourSendChainKeyHex: String = "",
        val ourSendIndex: Int = 0,
        val ourRecvChainKeyHex: String = "",
        val ourRecvIndex: Int = 0,
        val isInitiator: Boolean = true,
        val peerEphemeralPublicB64: String? = null,
        val skippedMessageKeys: Map<String, String> = emptyMap(),
        val chainKeyHex: String? = null,
        val nextIndex: Int? = null,
        val sessionInit: String? = null
    ) {
        fun isDual() = ourSendChainKeyHex.isNotBlank() && ourRecvChainKeyHex.isNotBlank()
    }

    suspend fun encryptOutgoing(bearerToken: String, conversationId: String, peerUserIdHash: String, plaintext: String): Map<String, Any> {
        // An undecodable or non-dual stored state counts as no session and leads to a new
        // initiator handshake.
        val existing = dao.sessionByConversation(conversationId)?.encryptedChainState?.let(::decodeChain)
        val (chainState, sessionInit) = existing?.takeIf { it.isDual() }?.let { it to null }
            ?: createInitiatorSession(bearerToken, conversationId, peerUserIdHash)
        val step = SignalLite.nextMessageKey(chainState.ourSendChainKeyHex, chainState.ourSendIndex)
        val encrypted = SignalLite.encryptWithMessageKey(step.messageKey, plaintext)

        // The advanced send key is persisted before the envelope is returned, so a message key is
        // never reused even if sending later fails.
        val nextState = chainState.copy(
            ourSendChainKeyHex = step.nextChainKeyHex,
            ourSendIndex = chainState.ourSendIndex + 1
        )
        persistChain(conversationId, nextState)

        val envelope = mutableMapOf<String, Any>(
            "protocolVersion" to PROTOCOL_VERSION,
            "algorithm" to "aes-256-gcm",
            "messageIndex" to chainState.ourSendIndex,
            "nonce" to encrypted.first,
            "ciphertext" to encrypted.second
        )
        // Only the message that created the session carries sessionInit; later messages rely on
        // the peer already holding the chain.
        if (sessionInit != null) {
            envelope["sessionInit"] = sessionInit
        }
        return envelope
    }

    suspend fun decryptIncoming(conversationId: String, rawPayload: String): String {
        // Accepts either a bare envelope or one nested under "envelope"; malformed JSON surfaces
        // as a JSONException to the caller.
        val envelope = parseEnvelopeJson(rawPayload)
        if (!envelope.has("messageIndex")) return "[Зашифрованное сообщение]"
        val protocolVersion = envelope.optString("protocolVersion", "")
        // A missing or blank version is accepted; only a differing non-blank version is refused.
        if (protocolVersion.isNotBlank() && protocolVersion != PROTOCOL_VERSION) return "[Зашифрованное сообщение]"

        val messageIndex = envelope.optInt("messageIndex", -1)
        val nonce = envelope.optString("nonce", "")
        val ciphertext = envelope.optString("ciphertext", "")
        if (messageIndex < 0 || nonce.isBlank() || ciphertext.isBlank()) return "[Зашифрованное сообщение]"
        val sessionInit = envelope.optJSONObject("sessionInit")

        var chain = dao.sessionByConversation(conversationId)?.encryptedChainState?.let(::decodeChain)
        if (sessionInit != null) {
            val ephemeral = sessionInit.optString("ephemeralPublicKey", "").trim()
            val sameEphemeralWithinSession =
                chain?.isDual() == true && messageIndex == 0 && ephemeral.isNotBlank() && ephemeral == chain.peerEphemeralPublicB64
            // Rebuild the responder chain when no usable chain exists or the peer started a new session
            val shouldBootstrapResponder = chain?.isDual() != true ||
                (!sameEphemeralWithinSession && messageIndex == 0 && ephemeral.isNotBlank() && ephemeral != chain!!.peerEphemeralPublicB64)
            if (shouldBootstrapResponder) {
                chain = establishResponderChain(conversationId, envelope) ?: return "[Зашифрованное сообщение]"
            } else if (!chain!!.isDual()) {
                return "[Зашифрованное сообщение]"
            }
        } else if (chain == null || !chain.isDual()) return "[Зашифрованное сообщение]"

        val skipped = chain.skippedMessageKeys.toMutableMap()
        // An index below the receive position can only be read with a key saved earlier for it;
        // the key is consumed only if decryption works.
        if (messageIndex < chain.ourRecvIndex) {
            val skippedKey = skipped.remove(messageIndex.toString()) ?: return "[Зашифрованное сообщение]"
            val plaintext = runCatching {
                SignalLite.decryptWithMessageKey(SignalLite.hexToBytes(skippedKey), nonce, ciphertext)
            }.getOrNull() ?: return "[Зашифрованное сообщение]"
            persistChain(conversationId, chain.copy(skippedMessageKeys = skipped))
            return plaintext
        }

        val gap = messageIndex - chain.ourRecvIndex
        // Example: receive index 3 and message index 6 give a gap of 3; keys for 3, 4 and 5 are
        // stored, 6 decrypts, and the receive index becomes 7.
        if (gap > MAX_SKIP) return "[Зашифрованное сообщение]"
        var runningKey = chain.ourRecvChainKeyHex
        for (index in chain.ourRecvIndex until messageIndex) {
            val skippedStep = SignalLite.nextMessageKey(runningKey, index)
            skipped[index.toString()] = toHex(skippedStep.messageKey)
            runningKey = skippedStep.nextChainKeyHex
        }
        val next = SignalLite.nextMessageKey(runningKey, messageIndex)
        val plaintext = runCatching {
            SignalLite.decryptWithMessageKey(next.messageKey, nonce, ciphertext)
        }.getOrNull() ?: return "[Зашифрованное сообщение]"
        pruneSkipped(skipped)

        persistChain(
            conversationId,
            chain.copy(
                ourRecvChainKeyHex = next.nextChainKeyHex,
                ourRecvIndex = messageIndex + 1,
                skippedMessageKeys = skipped
            )
        )
        return plaintext
    }

    private suspend fun createInitiatorSession(
        bearerToken: String,
        conversationId: String,
        peerUserIdHash: String
    ): Pair<StoredChainState, MutableMap<String, Any>> {
        val bundle = usersApi.preKeyBundle(bearerToken, peerUserIdHash)
        val signedPreKeyPublic = bundle.signedPreKey?.publicKey
        if (signedPreKeyPublic.isNullOrBlank()) {
            // Without a signed pre-key no handshake can be computed, so the send fails with an
            // exception instead of a placeholder.
            throw IllegalStateException("У собеседника нет pre-keys. Попроси его обновить приложение и войти заново.")
        }
        val oneTimePreKey = bundle.oneTimePreKey?.publicKey
        val handshake = preKeyManager.computeInitiatorSharedSecret(signedPreKeyPublic, oneTimePreKey)
        // The same shared secret gives both chains; the responder swaps them so each side's send
        // chain matches the other's receive chain.
        val dual = SignalLite.initRatchet(handshake.first)
        val sessionInit = mutableMapOf<String, Any>(
            "ephemeralPublicKey" to Base64.encodeToString(handshake.second, Base64.NO_WRAP)
        )
        // The key id lets the responder pick the matching one-time key; it is omitted when the
        // bundle has none.
        if (bundle.oneTimePreKey != null) sessionInit["usedOneTimeKeyId"] = bundle.oneTimePreKey.keyId

        val state = StoredChainState(
            ourSendChainKeyHex = dual.sendChainKeyHex,
            ourRecvChainKeyHex = dual.recvChainKeyHex,
            isInitiator = true
        )
        // Saved at index 0 here; encryptOutgoing overwrites it right after deriving the first
        // message key.
        persistChain(conversationId, state)
        return state to sessionInit
    }

    private suspend fun establishResponderChain(conversationId: String, envelope: JSONObject): StoredChainState? {
        val sessionInit = envelope.optJSONObject("sessionInit") ?: return null
        val ephemeralB64 = sessionInit.optString("ephemeralPublicKey", "")
        if (ephemeralB64.isBlank()) return null
        // A missing or negative id becomes null, meaning no one-time key was used.
        val usedOneTimeKeyId = sessionInit.optInt("usedOneTimeKeyId", -1).takeIf { it >= 0 }
        val sharedSecret = runCatching {
            preKeyManager.computeResponderSharedSecret(
                Base64.decode(ephemeralB64, Base64.NO_WRAP),
                usedOneTimeKeyId
            )
        }.getOrNull() ?: return null
        val dual = SignalLite.initRatchet(sharedSecret)
        // Send and receive are mirrored against the initiator's assignment, and the peer ephemeral
        // is kept to recognise a repeated init.
        val state = StoredChainState(
            ourSendChainKeyHex = dual.recvChainKeyHex,
            ourRecvChainKeyHex = dual.sendChainKeyHex,
            isInitiator = false,
            peerEphemeralPublicB64 = ephemeralB64
        )
        // Not persisted here: decryptIncoming saves the chain only once a message decrypts with it,
        // so an init that fails leaves the working session in place.
        return state
    }

    private fun parseEnvelopeJson(rawPayload: String): JSONObject {
        val root = JSONObject(rawPayload)
        // Falls back to the root object when there is no "envelope" wrapper.
        return root.optJSONObject("envelope") ?: root
    }

    private suspend fun persistChain(conversationId: String, chain: StoredChainState) {
        dao.saveSession(
            SessionKeyEntity(
                conversationId,
                json.encodeToString(StoredChainState.serializer(), chain),
                System.currentTimeMillis()
            )
        )
    }

    private fun decodeChain(raw: String): StoredChainState? {
        val parsed = runCatching { json.decodeFromString(StoredChainState.serializer(), raw) }.getOrNull()
        if (parsed != null && parsed.isDual()) return parsed
        return null
    }

    private fun pruneSkipped(skipped: MutableMap<String, String>) {
        if (skipped.size <= MAX_SKIPPED_STORED) return
        val sortedKeys = skipped.keys.mapNotNull { it.toIntOrNull() }.sorted()
        // Example: with 103 entries the three smallest numeric indices are removed; keys that are
        // not numbers are never pruned.
        sortedKeys.take(skipped.size - MAX_SKIPPED_STORED).forEach { skipped.remove(it.toString()) }
    }

    /**
     * Formats each byte as two lowercase hex digits, so a byte of -1 becomes "ff".
     */
    private fun toHex(bytes: ByteArray): String = bytes.joinToString(separator = "") { "%02x".format(it) }
}
