/*
 * Registers and logs in a real identity through AuthRepository, then checks RealtimeSocketClient
 * against the server: it connects with the access token, passes on a message sent to the same
 * account as raw JSON, and stays unconnected with a wrong token. The client is disconnected after
 * the test.
 */
package ru.renrolor.app.network

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.renrolor.app.auth.AuthRepository
import ru.renrolor.app.core.SessionStore
import ru.renrolor.app.crypto.DeviceKeyManager
import ru.renrolor.app.crypto.PreKeyManager
import ru.renrolor.stubs.keystore.AndroidKeyStoreStandIn

@RunWith(RobolectricTestRunner::class)
class RealtimeSocketClientTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val client = RealtimeSocketClient()

    @After
    fun close() = client.disconnect()

    @Test
    fun socketTakesTheAccessTokenRefusesAWrongOneAndHandsOnNewMessages() = runBlocking {
        AndroidKeyStoreStandIn.install()
        // The stored identity key is deleted so registration uses a fresh one.
        DeviceKeyManager().deleteIdentityKey()
        val store = SessionStore(context)
        val auth = AuthRepository(context, ApiFactory.authApi, store)
        val keys = DeviceKeyManager()
        val me = auth.registerIdentity(keys.ensureIdentityKey(), "Вера", PreKeyManager(context, keys).buildRegistrationPreKeys())
        // Login signs the server's challenge with the device key; the token is stored in
        // SessionStore.
        auth.login(me, keys::signChallenge)
        val token = store.accessToken()!!

        val messages = LinkedBlockingQueue<String>()
        // Only the first callback is used: it puts each raw message on a queue the test thread can
        // wait on. The other six do nothing.
        client.connect(token, { messages.put(it) }, {}, {}, {}, {}, {})
        assertTrue(client.awaitConnected(10_000))
        // The message goes to the user herself, in conversation "$me:$me", so the socket of the
        // same account receives it.
        val sent = ApiFactory.messageApi.sendMessage("Bearer $token", SendMessageRequest(me, "$me:$me", mapOf("text" to "привет")))
        // Waits up to 10 s; on timeout "{}" makes the assertions fail instead of throwing on null.
        val raw = JSONObject(messages.poll(10, TimeUnit.SECONDS) ?: "{}")
        assertEquals(sent.messageId, raw.optString("id"))
        assertEquals("привет", raw.getJSONObject("envelope").getString("text"))

        client.connect("$token-wrong", {}, {}, {}, {}, {}, {})
        // The same client reconnects with a changed token and must not report a connection within
        // 2 s.
        assertFalse(client.awaitConnected(2_000))
    }
}
