/*
 * Keeps this device's X25519 pre-keys in encrypted shared preferences and uses them for both sides
 * of a session handshake. Registration creates the signed pre-key once, tops the one-time pool up
 * to eight, and returns each key as a string map, with the signed one carrying a device-key
 * signature. The initiator combines a fresh ephemeral key with the peer's signed and optional
 * one-time keys. The responder mirrors this with its stored private keys, then deletes the
 * one-time key it used. A comma-separated active-id list and a next-id counter track which
 * one-time keys exist.
 */
package ru.renrolor.app.crypto

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import java.security.SecureRandom

import org.bouncycastle.crypto.agreement.X25519Agreement
import org.bouncycastle.crypto.generators.X25519KeyPairGenerator
import org.bouncycastle.crypto.params.X25519KeyGenerationParameters
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters
import org.bouncycastle.crypto.params.X25519PublicKeyParameters

class PreKeyManager(
    context: Context,
    private val deviceKeyManager: DeviceKeyManager,
) {
    private val prefs: SharedPreferences

    init {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        prefs = EncryptedSharedPreferences.create(
            context.applicationContext,
            PREFS_FILE_NAME,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    data class X25519KeyPair(
        val privateKey: ByteArray,
        val publicKey: ByteArray,
    )

    /**
     * Counts the ids in the active list only, without checking that their key entries still exist.
     */
    fun availableOneTimeCount(): Int = activeOneTimeIds().size

    fun buildRegistrationPreKeys(): List<Map<String, String>> {
        ensureLocalSignedPreKey()
        val signedPreKeyPublic = prefs.getString(KEY_SIGNED_PREKEY_PUBLIC, null)
            ?: error("Signed pre-key is unavailable")
        val signedPreKeyId = prefs.getInt(KEY_SIGNED_PREKEY_ID, SIGNED_PREKEY_ID)
        // The signature covers the Base64 public key string, not its decoded bytes.
        val signedPreKeySignature = deviceKeyManager.signChallenge(signedPreKeyPublic)
        val preKeys = buildList {
            add(
                mapOf(
                    "keyType" to "signed",
                    "keyId" to signedPreKeyId.toString(),
                    "publicKey" to signedPreKeyPublic,
                    "signature" to signedPreKeySignature,
                ),
            )
            // One-time entries follow the signed entry, so the signed pre-key is always first in
            // the list.
            addAll(ensureOneTimePreKeys())
        }
        return preKeys
    }

    // Returns the derived session secret and the ephemeral public key for the peer.
    fun computeInitiatorSharedSecret(
        peerSignedPreKeyPublicB64: String,
        peerOneTimePreKeyPublicB64: String?,
    ): Pair<ByteArray, ByteArray> {
        // A new ephemeral pair is made per call. Its private half is used only for the agreements
        // below, and only the public half is returned for the peer.
        val ephemeralKeyPair = generateX25519KeyPair()
        val material = mutableListOf<ByteArray>()
        material += x25519Agreement(
            ephemeralKeyPair.privateKey,
            Base64.decode(peerSignedPreKeyPublicB64, Base64.NO_WRAP),
        )
        // A null or blank key skips the second agreement, so the responder must then receive a
        // null key id for both sides to build the same material list.
        if (!peerOneTimePreKeyPublicB64.isNullOrBlank()) {
            material += x25519Agreement(
                ephemeralKeyPair.privateKey,
                Base64.decode(peerOneTimePreKeyPublicB64, Base64.NO_WRAP),
            )
        }
        // The signed pre-key agreement always comes first here and in the responder, so both sides
        // pass the same list in the same order.
        return SignalLite.deriveSessionSecret(material) to ephemeralKeyPair.publicKey
    }

    fun computeResponderSharedSecret(
        peerEphemeralPublicKey: ByteArray,
        usedOneTimeKeyId: Int?,
    ): ByteArray {
        val signedPreKeyPrivate = prefs.getString(KEY_SIGNED_PREKEY_PRIVATE, null)
            ?: error("Signed pre-key private key is unavailable")
        val material = mutableListOf<ByteArray>()
        // Our signed private key with the peer's ephemeral public key gives the same value as the
        // initiator's ephemeral private key with our signed public key.
        material += x25519Agreement(
            Base64.decode(signedPreKeyPrivate, Base64.NO_WRAP),
            peerEphemeralPublicKey,
        )
        if (usedOneTimeKeyId != null) {
            val oneTimePrivate = prefs.getString(oneTimePrivateKey(usedOneTimeKeyId), null)
                ?: error("One-time pre-key $usedOneTimeKeyId is unavailable")
            material += x25519Agreement(
                Base64.decode(oneTimePrivate, Base64.NO_WRAP),
                peerEphemeralPublicKey,
            )
            // Once a one-time key is used, it is deleted. A repeat call with the same id then
            // fails at the lookup above, and the pool is refilled on the next registration build.
            prefs.edit()
                .remove(oneTimePrivateKey(usedOneTimeKeyId))
                .remove(oneTimePublicKey(usedOneTimeKeyId))
                .apply()
            removeActiveOneTimeId(usedOneTimeKeyId)
        }
        return SignalLite.deriveSessionSecret(material)
    }

    fun clearAll() {
        // This also removes the signed pre-key, so the next registration build generates a new
        // one.
        prefs.edit().clear().apply()
    }

    private fun ensureLocalSignedPreKey() {
        // Only the private entry is checked, and an existing pair is never replaced here.
        if (prefs.contains(KEY_SIGNED_PREKEY_PRIVATE)) {
            return
        }

        val keyPair = generateX25519KeyPair()
        prefs.edit()
            .putString(KEY_SIGNED_PREKEY_PRIVATE, Base64.encodeToString(keyPair.privateKey, Base64.NO_WRAP))
            .putString(KEY_SIGNED_PREKEY_PUBLIC, Base64.encodeToString(keyPair.publicKey, Base64.NO_WRAP))
            .putInt(KEY_SIGNED_PREKEY_ID, SIGNED_PREKEY_ID)
            .apply()
    }

    private fun ensureOneTimePreKeys(): List<Map<String, String>> {
        migrateLegacyOneTimeIdsIfNeeded()
        val storedIds = activeOneTimeIds().toMutableList()
        // Drops listed ids whose private key entry no longer exists, and rewrites the list only if
        // any were dropped.
        val activeIds = storedIds
            .filter { keyId -> prefs.contains(oneTimePrivateKey(keyId)) }
            .toMutableList()

        if (activeIds.size != storedIds.size) {
            saveActiveOneTimeIds(activeIds)
        }

        // For example, with seven active ids and a next id of 9009, the loop creates key 9009 and
        // leaves the counter at 9010.
        var nextKeyId = prefs.getInt(KEY_OTPK_NEXT_ID, ONE_TIME_PREKEY_BASE_ID)
        val materializedIds = activeIds
        while (materializedIds.size < ONE_TIME_PREKEY_COUNT) {
            val keyId = nextKeyId++
            if (prefs.contains(oneTimePrivateKey(keyId))) {
                materializedIds += keyId
                continue
            }
            val keyPair = generateX25519KeyPair()
            // The counter is saved together with each new key pair and already points past it.
            prefs.edit()
                .putString(oneTimePrivateKey(keyId), Base64.encodeToString(keyPair.privateKey, Base64.NO_WRAP))
                .putString(oneTimePublicKey(keyId), Base64.encodeToString(keyPair.publicKey, Base64.NO_WRAP))
                .putInt(KEY_OTPK_NEXT_ID, nextKeyId)
                .apply()
            materializedIds += keyId
        }
        saveActiveOneTimeIds(materializedIds)
        prefs.edit().putInt(KEY_OTPK_NEXT_ID, nextKeyId).apply()

        // Ids without a public key entry are left out, so fewer than eight one-time entries can be
        // returned.
        return materializedIds.mapNotNull { keyId ->
            val publicKey = prefs.getString(oneTimePublicKey(keyId), null) ?: return@mapNotNull null
            mapOf(
                "keyType" to "one_time",
                "keyId" to keyId.toString(),
                "publicKey" to publicKey,
            )
        }
    }

    private fun activeOneTimeIds(): List<Int> {
        val raw = prefs.getString(KEY_OTPK_ACTIVE_IDS, "").orEmpty()
        if (raw.isBlank()) {
            return emptyList()
        }

        // Fragments that do not parse are skipped, so "9001, x,9002" yields [9001, 9002]. A
        // missing or blank value gives an empty list.
        return raw
            .split(',')
            .mapNotNull { value: String -> value.trim().toIntOrNull() }
    }

    // Picks up one-time keys stored at the fixed base ids before the active-id list existed.
    private fun migrateLegacyOneTimeIdsIfNeeded() {
        // This runs only while the active-id entry is absent. Once any list has been saved, even
        // an empty one, it is skipped.
        if (prefs.contains(KEY_OTPK_ACTIVE_IDS)) {
            return
        }

        val legacyIds = (0 until ONE_TIME_PREKEY_COUNT)
            .mapNotNull { offset ->
                val keyId = ONE_TIME_PREKEY_BASE_ID + offset
                keyId.takeIf { prefs.contains(oneTimePrivateKey(it)) }
            }

        if (legacyIds.isNotEmpty()) {
            saveActiveOneTimeIds(legacyIds)
            // The next id becomes 9009, so new keys do not collide with the eight fixed ids.
            prefs.edit().putInt(KEY_OTPK_NEXT_ID, ONE_TIME_PREKEY_BASE_ID + ONE_TIME_PREKEY_COUNT).apply()
        }
    }

    private fun saveActiveOneTimeIds(ids: List<Int>) {
        prefs.edit()
            .putString(KEY_OTPK_ACTIVE_IDS, ids.distinct().joinToString(","))
            .apply()
    }

    private fun removeActiveOneTimeId(keyId: Int) {
        saveActiveOneTimeIds(activeOneTimeIds().filterNot { activeId -> activeId == keyId })
    }

    private fun oneTimePrivateKey(keyId: Int): String = "one_time_private_$keyId"

    private fun oneTimePublicKey(keyId: Int): String = "one_time_public_$keyId"

    private fun generateX25519KeyPair(): X25519KeyPair {
        val keyGen = X25519KeyPairGenerator()
        keyGen.init(X25519KeyGenerationParameters(SecureRandom()))
        val pair = keyGen.generateKeyPair()
        val privateKey = (pair.private as X25519PrivateKeyParameters).encoded
        val publicKey = (pair.public as X25519PublicKeyParameters).encoded
        return X25519KeyPair(privateKey = privateKey, publicKey = publicKey)
    }

    private fun x25519Agreement(
        privateKey: ByteArray,
        publicKey: ByteArray,
    ): ByteArray {
        val agreement = X25519Agreement()
        agreement.init(X25519PrivateKeyParameters(privateKey))
        // The buffer takes the agreement's size, 32 bytes for X25519, and is filled from offset 0.
        val sharedSecret = ByteArray(agreement.agreementSize)
        agreement.calculateAgreement(X25519PublicKeyParameters(publicKey), sharedSecret, 0)
        return sharedSecret
    }

    companion object {
        private const val PREFS_FILE_NAME = "renrolor_prekeys"
        private const val KEY_SIGNED_PREKEY_PRIVATE = "signed_prekey_private"
        private const val KEY_SIGNED_PREKEY_PUBLIC = "signed_prekey_public"
        private const val KEY_SIGNED_PREKEY_ID = "signed_prekey_id"
        private const val KEY_OTPK_NEXT_ID = "otpk_next_id"
        private const val KEY_OTPK_ACTIVE_IDS = "otpk_active_ids"

        /**
         * The signed pre-key always uses this id. One-time ids count upward from the base id, and
         * ensureOneTimePreKeys keeps the pool at this count.
         */
        private const val SIGNED_PREKEY_ID = 101
        private const val ONE_TIME_PREKEY_BASE_ID = 9001
        private const val ONE_TIME_PREKEY_COUNT = 8
    }
}
