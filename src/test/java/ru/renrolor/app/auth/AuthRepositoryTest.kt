package ru.renrolor.app.auth

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import ru.renrolor.app.core.SessionStore
import ru.renrolor.app.crypto.DeviceKeyManager
import ru.renrolor.app.crypto.PreKeyManager
import ru.renrolor.app.network.ApiFactory
import ru.renrolor.stubs.keystore.AndroidKeyStoreStandIn

@RunWith(RobolectricTestRunner::class)
class AuthRepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val store = SessionStore(context)
    private val auth = AuthRepository(context, ApiFactory.authApi, store)

    @Before
    fun freshDevice() {
        AndroidKeyStoreStandIn.install()
        DeviceKeyManager().deleteIdentityKey()
    }

    /**
     * Registration and prekey refresh each get a newly built prekey bundle for the current
     * identity key.
     */
    private fun preKeys() = PreKeyManager(context, DeviceKeyManager()).buildRegistrationPreKeys()

    @Test
    fun newIdentityRegistersLogsInBySignedChallengeAndKeepsItsNameOnPreKeyRefresh() = runBlocking {
        val publicKey = DeviceKeyManager().ensureIdentityKey()
        val userIdHash = auth.registerIdentity(publicKey, "Алиса", preKeys())

        val login = auth.login(userIdHash, DeviceKeyManager()::signChallenge)
        assertEquals(userIdHash, login.userIdHash)
        assertEquals(userIdHash, store.userIdHash())
        assertEquals(login.publicId, store.publicId())
        val firstToken = store.accessToken()
        // A refresh signs a new challenge and answers the same login result, but stores a
        // different access token.
        assertEquals(login, auth.refreshAccessToken(DeviceKeyManager()::signChallenge))
        assertNotEquals(firstToken, store.accessToken())

        // After a prekey refresh, the profile read back with the stored token still has the
        // registered name and public id.
        auth.refreshPreKeys(publicKey, preKeys())
        val me = ApiFactory.usersApi.me("Bearer ${store.accessToken()}")
        assertEquals("Алиса", me.displayName)
        assertEquals(login.publicId, me.publicId)
    }

    @Test
    fun challengeSignedByAnotherKeyIsRefusedAndNoSessionStored() {
        val userIdHash = runBlocking { auth.registerIdentity(DeviceKeyManager().ensureIdentityKey(), "Боб", preKeys()) }
        // The key that signs from here on no longer matches the public key registered for this
        // hash.
        DeviceKeyManager().deleteIdentityKey()
        DeviceKeyManager().ensureIdentityKey()

        val refused = assertThrows(HttpException::class.java) {
            runBlocking { auth.login(userIdHash, DeviceKeyManager()::signChallenge) }
        }
        // The refusal arrives as an HTTP 401, and SessionStore keeps neither a token nor a hash.
        assertEquals(401, refused.code())
        assertNull(store.accessToken())
        assertNull(store.userIdHash())
    }
}
