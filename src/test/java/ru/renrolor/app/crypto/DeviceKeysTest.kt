/*
 * Checks DeviceKeyManager's identity key and PreKeyManager's registration prekeys with the JDK's
 * own EC verifier. Before each test AndroidKeyStoreStandIn is installed and the identity key
 * deleted, so every test starts with no key. New manager instances are made for each call, so
 * results must come from stored keys, not from one object's memory. verifies decodes a Base64
 * X.509 public key and checks a Base64 SHA256withECDSA signature over the UTF-8 bytes of the text.
 */
package ru.renrolor.app.crypto

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.renrolor.stubs.keystore.AndroidKeyStoreStandIn

@RunWith(RobolectricTestRunner::class)
class DeviceKeysTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun freshDevice() {
        AndroidKeyStoreStandIn.install()
        // The identityKeyIsMadeOnce test relies on this: its first read must be null.
        DeviceKeyManager().deleteIdentityKey()
    }

    private fun verifies(publicKeyB64: String, text: String, signatureB64: String): Boolean {
        val key = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(publicKeyB64)))
        return Signature.getInstance("SHA256withECDSA").run {
            initVerify(key)
            update(text.toByteArray())
            verify(Base64.getDecoder().decode(signatureB64))
        }
    }

    @Test
    fun identityKeyIsMadeOnceAndSignsChallenges() {
        assertNull(DeviceKeyManager().currentPublicKeyOrNull())
        val publicKey = DeviceKeyManager().ensureIdentityKey()
        // A second ensure returns the existing key rather than making a new one.
        assertEquals(publicKey, DeviceKeyManager().ensureIdentityKey())
        assertEquals(publicKey, DeviceKeyManager().currentPublicKeyOrNull())
        assertTrue(verifies(publicKey, "challenge-42", DeviceKeyManager().signChallenge("challenge-42")))
    }

    @Test
    fun signedPreKeyVerifiesWithIdentityKeyAndPreKeysPersist() {
        val identity = DeviceKeyManager().ensureIdentityKey()
        val first = PreKeyManager(context, DeviceKeyManager()).buildRegistrationPreKeys()
        val signed = first.single { it["keyType"] == "signed" }
        // The signed prekey's signature covers its Base64 publicKey string and verifies with the
        // identity key.
        assertTrue(verifies(identity, signed.getValue("publicKey"), signed.getValue("signature")))
        // Eight one-time prekeys come with the one signed prekey.
        assertEquals(8, first.count { it["keyType"] == "one_time" })

        val again = PreKeyManager(context, DeviceKeyManager()).buildRegistrationPreKeys()
        // Signatures are dropped before comparing because ECDSA signatures differ from one signing
        // to the next; every other field must match, so the prekeys themselves are reused.
        val keys = { preKeys: List<Map<String, String>> -> preKeys.map { it - "signature" } }
        assertEquals(keys(first), keys(again))
    }
}
