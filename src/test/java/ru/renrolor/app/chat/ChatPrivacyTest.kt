/*
 * Drives privacy features end to end between Alice on this device and Bob on a SecondDevice:
 * muting, the chat mask and its PIN, reports, the peer's screen-capture block and the panic PIN.
 * Each test first builds an OpenChat with openChatWithBob, then acts through view models from
 * UiGraph. The work runs asynchronously, so results are read by polling uiState with awaitTrue.
 * The two top-level functions are passed by reference to peer.call so they run on Bob's device,
 * and each answers a String that the test compares exactly.
 */
package ru.renrolor.app.chat

import java.net.URL
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.renrolor.app.testing.SecondDevice
import ru.renrolor.app.testing.awaitTrue
import ru.renrolor.app.ui.UiGraph

/** Runs on device B: the settings screen turns the screen-capture block on. */
fun blockScreenCapture(): String {
    val settings = UiGraph.settingsViewModel()
    settings.setScreenCaptureBlocked(true)
    // The wait ends on either info or error, so a refused save also ends it and shows up in the
    // answer instead of timing out.
    awaitTrue(message = "block saved") { settings.uiState.value.info != null || settings.uiState.value.error != null }
    // Answers e.g. "true null" when the block is stored and no error was set, which is the exact
    // string the test expects.
    return settings.uiState.value.run { "$screenCaptureBlocked $error" }
}

/**
 * Runs on device B: the settings screen sets [appPin] and [panicPin], then the lock screen after a
 * restart (a fresh AuthViewModel) is unlocked with the panic PIN; answers "session chats".
 */
fun unlockWithPanicPin(appPin: String, panicPin: String): String {
    val settings = UiGraph.settingsViewModel()
    settings.saveAppPin(appPin)
    settings.savePanicPin(panicPin)
    // The wait ends on hasPanicPin or on an error, so a refused PIN stops the wait rather than
    // hanging until the timeout.
    awaitTrue(message = "panic PIN saved") { settings.uiState.value.hasPanicPin || settings.uiState.value.error != null }
    val auth = UiGraph.authViewModel()
    auth.unlockExistingSessionWithPin(panicPin)
    awaitTrue(message = "panic wipe") { auth.uiState.value.panicWipeCompleted }
    // After a full wipe this answers "false []": hasSession is false, and chatIds, which leaves
    // out saved messages, lists no chat.
    return "${UiGraph.hasSession()} [${chatIds()}]"
}

@RunWith(RobolectricTestRunner::class)
class ChatPrivacyTest {
    companion object {
        /**
         * One SecondDevice is shared by every test in the class; it is created on first use,
         * inside openChatWithBob.
         */
        val peer by lazy { SecondDevice() }

        /**
         * Runs once after all tests, so the peer lives across the whole class.
         */
        @AfterClass @JvmStatic fun stop() = peer.close()
    }

    @Test
    fun muteMaskAndReportWorkOnTheOpenChat() {
        val chat = openChatWithBob(peer)
        val list = chat.list.apply { load() }
        // Re-reads the list state on each call, so awaitTrue conditions see fresh values; it is
        // null while the chat is not listed.
        fun summary() = list.uiState.value.chats.firstOrNull { it.conversationId == chat.id }
        // Asks the repository directly, so each wait checks both the row the list shows and the
        // stored mute state.
        fun muted() = runBlocking { deviceContainer.chatRepository.isConversationMuted(chat.id) }
        // Two rounds, one hour (3 600 000 ms) and MUTE_FOREVER, each undone by muting with a null
        // duration.
        for (duration in listOf(3_600_000L, ChatRepository.MUTE_FOREVER)) {
            list.muteChat(chat.id, duration)
            awaitTrue(message = "muted for $duration ms") { summary()?.isMuted == true && muted() }
            list.muteChat(chat.id, null)
            awaitTrue(message = "unmuted") { summary()?.isMuted == false && !muted() }
        }

        chat.vm.enableMask("1234", "4321")
        // A PIN and confirmation that differ are refused at once: the error is read with no wait.
        assertEquals("PIN не совпал", chat.vm.uiState.value.error)
        chat.vm.enableMask("1234", "1234")
        // Once masked, the list preview is MASKED_CHAT_PREVIEW instead of the last message text.
        awaitTrue(message = "masked") { summary()?.lastMessagePreview == ChatRepository.MASKED_CHAT_PREVIEW && summary()!!.isMasked }
        // A fresh ChatViewModel for the same chat must come up with the mask on and locked.
        val reopened = UiGraph.chatViewModel(chat.id, chat.bHash).apply { load() }
        awaitTrue(message = "locked") { reopened.uiState.value.chatMaskEnabled }
        assertFalse(reopened.uiState.value.unlocked)
        reopened.unlockWithPin("9999")
        awaitTrue(message = "wrong PIN") { reopened.uiState.value.error == "Неверный PIN" }
        // A wrong PIN sets the error and leaves the chat locked.
        assertFalse(reopened.uiState.value.unlocked)
        reopened.unlockWithPin("1234")
        awaitTrue(message = "unlocked") { reopened.uiState.value.unlocked }
        reopened.disableMask("1234")
        // Turning the mask off takes the PIN and brings the real last message back as the preview.
        awaitTrue(message = "mask off") { summary()?.lastMessagePreview == "Привет, Боб" && !reopened.uiState.value.chatMaskEnabled }

        // The details are sent with spaces around them; the server record holds them trimmed.
        reopened.submitReport("Спам", " реклама ")
        awaitTrue(message = "report sent") { reopened.uiState.value.info == "Жалоба отправлена" }
        // Reads every report back from the server's _test/reports endpoint at the address in the
        // renrolor.server property.
        val reports = JSONArray(URL(System.getProperty("renrolor.server") + "_test/reports").readText())
        // single fails if Alice filed no report or more than one.
        val report = (0 until reports.length()).map { reports.getJSONObject(it) }.single { it.getString("reporterUserIdHash") == chat.aHash }
        assertEquals(listOf(chat.bHash, chat.id, "Спам", "реклама"), listOf("reportedUserIdHash", "conversationId", "reason", "details").map { report.getString(it) })
    }

    @Test
    fun peersScreenCaptureBlockReachesThisDevice() {
        val chat = openChatWithBob(peer)
        // False before Bob changes anything.
        assertFalse(chat.vm.uiState.value.peerBlocksScreenCapture)
        assertEquals("true null", peer.call(::blockScreenCapture))
        // The flag reaches Alice's already open chat without another load.
        awaitTrue(message = "peer blocks capture") { chat.vm.uiState.value.peerBlocksScreenCapture }
        // The app-wide flow reports it too.
        assertTrue(runBlocking { UiGraph.anyPeerBlocksScreenCaptureFlow().first() })
    }

    @Test
    fun panicPinAtUnlockWipesTheAccountTheDeviceAndThePeersChat() {
        val chat = openChatWithBob(peer)
        chat.list.load()
        // The chat must be listed first, or the removal check below would pass trivially.
        awaitTrue(message = "chat listed") { chat.list.uiState.value.chats.any { it.conversationId == chat.id } }
        // Bob's app PIN is 1111 and his panic PIN is 9999; unlocking with the panic PIN wipes his
        // device.
        assertEquals("false []", peer.call(::unlockWithPanicPin, "1111", "9999"))
        // The wipe also removes the chat from Alice's list.
        awaitTrue(message = "peer's chat removed") { chat.list.uiState.value.chats.none { it.conversationId == chat.id } }
        chat.list.onLookupPublicIdChange(chat.bPublicId)
        chat.list.lookupPeer()
        awaitTrue(message = "lookup fails") { chat.list.uiState.value.lookupError != null }
        // Bob's account is gone from the server: a lookup by his Public ID fails with the server's
        // 404 text.
        assertEquals("HTTP 404 Not Found", chat.list.uiState.value.lookupError)
    }
}
