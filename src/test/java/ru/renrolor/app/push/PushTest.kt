/*
 * Tests push handling with Bob on a SecondDevice and Alice on this one: new-message notifications
 * and incoming-call rings. pair registers both users and waits until the log shows Alice's push
 * token was registered. deliver hands the pushes queued for this device to its messaging service
 * through FirebaseMessaging.deliverQueued. messagesPostedAfter clears notifications, has Bob send
 * a text, delivers the push and returns what was posted. The three top-level functions run on Bob
 * through peer.call.
 */
package ru.renrolor.app.push

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import ru.renrolor.app.MainActivity
import ru.renrolor.app.calls.CallActionReceiver
import ru.renrolor.app.calls.CallPhase
import ru.renrolor.app.calls.IncomingCallActivity
import ru.renrolor.app.core.PendingNavigation
import ru.renrolor.app.network.ApiFactory
import ru.renrolor.app.testing.SecondDevice
import ru.renrolor.app.testing.awaitTrue
import ru.renrolor.app.testing.context
import ru.renrolor.app.testing.register
import ru.renrolor.app.ui.UiGraph
import ru.renrolor.app.ui.screens.buildConversationId

/** Runs on device B: sends [text] as the chat screen does, once the server has it. */
fun sendText(conversationId: String, recipientHash: String, text: String): String {
    val chat = UiGraph.chatViewModel(conversationId, recipientHash)
    chat.load()
    chat.send(text)
    // A status of 1 or more means the server has the message, which is when this answers "sent".
    awaitTrue(message = "\"$text\" sent") { chat.uiState.value.messages.any { it.text == text && it.status >= 1 } }
    return "sent"
}

/** Runs on device B: calls [peerHash] and answers the call's id. */
fun callPeer(conversationId: String, peerHash: String): String {
    val calls = UiGraph.callController()
    calls.startOutgoing(conversationId, peerHash, null)
    awaitTrue(message = "call id") { calls.state.value.callId != null }
    // Answers only once the controller holds a call id, so the !! cannot fail.
    return calls.state.value.callId!!
}

/** Runs on device B: the call's end reason once it has ended. */
fun awaitCallEnded(): String {
    val calls = UiGraph.callController()
    awaitTrue(message = "call ended") { calls.state.value.phase == CallPhase.Ended }
    // e.g. "rejected" after Alice declines in the call test.
    return calls.state.value.endReason.toString()
}

@RunWith(RobolectricTestRunner::class)
class PushTest {
    companion object {
        val peer by lazy { SecondDevice() }

        /**
         * Runs once after all tests, so the peer lives across the whole class.
         */
        @AfterClass @JvmStatic fun stop() = peer.close()
    }

    private val manager get() = context.getSystemService(NotificationManager::class.java)!!
    /**
     * Both getters look the service up on each use.
     */
    private val notifications get() = shadowOf(manager)

    /** B and A registered; A opens its chat list, which registers its push token. Answers the conversation and B's hash. */
    private fun pair(): Pair<String, String> {
        // Keeps only the hash, the part before the space.
        val bHash = peer.call(::register, "Bob").substringBefore(" ")
        val aHash = register("Alice").substringBefore(" ")
        // FirebaseApp is set up before the list loads.
        FirebaseApp.initializeApp(context)
        UiGraph.chatListViewModel().load()
        awaitTrue(message = "push token registered") {
            // Registration is confirmed by its log line under the PushTokenRegistrar tag.
            ShadowLog.getLogsForTag("PushTokenRegistrar").any { it.msg == "Push token registered" }
        }
        return buildConversationId(aHash, bHash) to bHash
    }

    /** Hands A's queued pushes to its messaging service, waiting until one arrives. */
    private fun deliver() = awaitTrue(message = "push") {
        // A count above zero means at least one push was handed over; otherwise the check runs
        // again.
        FirebaseMessaging.getInstance().deliverQueued(ApiFactory.serverOverride()) > 0
    }

    private fun messagesPostedAfter(conversationId: String, text: String): List<Notification> {
        // Clears earlier notifications so only those from this send are returned.
        manager.cancelAll()
        // The recipient is the user now logged in on this device.
        peer.call(::sendText, conversationId, UiGraph.currentUserIdHash()!!, text)
        deliver()
        return notifications.allNotifications
    }

    @Test
    fun newMessagePushNotifiesOpensTheChatAndKeepsQuietWhenVisibleMaskedOrMuted() {
        val (conversationId, bHash) = pair()
        val shown = messagesPostedAfter(conversationId, "Привет").single()
        // Posted on the message channel; the title is the sender's name and the text is generic,
        // not the message.
        assertEquals(RenroLorFirebaseMessagingService.MESSAGE_CHANNEL_ID, shown.channelId)
        assertEquals("Bob", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Новое сообщение", shown.extras.getString(Notification.EXTRA_TEXT))

        // The tap starts MainActivity, which opens the chat; while it is on screen its pushes stay quiet.
        shown.contentIntent.send()
        val tap = shadowOf(context as android.app.Application).nextStartedActivity
        // The intent the tap started is used to build MainActivity.
        val activity = Robolectric.buildActivity(MainActivity::class.java, tap).setup()
        awaitTrue(60_000, "chat on screen") { ActiveConversationTracker.isVisible(conversationId) }
        // Opening the chat used up the pending navigation.
        assertNull(PendingNavigation.conversationId.value)
        // No notification while the chat is on screen.
        assertTrue(messagesPostedAfter(conversationId, "видно").isEmpty())
        // Tears the activity down so the chat no longer counts as visible.
        activity.pause().stop().destroy()

        val chat = UiGraph.chatViewModel(conversationId, bHash)
        chat.enableMask("1234", "1234")
        awaitTrue(message = "mask") { chat.uiState.value.chatMaskEnabled }
        val masked = messagesPostedAfter(conversationId, "тайна").single()
        // For a masked chat the title is "LR CHAT" and the text leaves out the sender.
        assertEquals("LR CHAT", masked.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Новое сообщение в защищённом чате", masked.extras.getString(Notification.EXTRA_TEXT))

        UiGraph.chatListViewModel().muteChat(conversationId, -1L)
        // The wait checks the stored mute state before the next send.
        awaitTrue(message = "mute") { kotlinx.coroutines.runBlocking { UiGraph.isConversationMutedBlocking(conversationId) } }
        // A muted chat posts nothing.
        assertTrue(messagesPostedAfter(conversationId, "тихо").isEmpty())
    }

    @Test
    fun incomingCallPushRingsWithActionsAndDeclineEndsTheCall() {
        val (conversationId, bHash) = pair()
        val callId = peer.call(::callPeer, conversationId, UiGraph.currentUserIdHash()!!)
        deliver()
        // Exactly one notification: the ring on the call channel.
        val ringing = notifications.allNotifications.single()
        assertEquals(RenroLorFirebaseMessagingService.CALL_CHANNEL_ID, ringing.channelId)
        val started = shadowOf(context as android.app.Application).nextStartedActivity
        // The ring also starts IncomingCallActivity with the call's id and the caller's hash as
        // extras.
        assertEquals(IncomingCallActivity::class.java.name, started.component!!.className)
        assertEquals(callId, started.getStringExtra("call_id"))
        assertEquals(bHash, started.getStringExtra("call_caller_hash"))

        val answer = ringing.extras.getParcelable(Notification.EXTRA_ANSWER_INTENT, PendingIntent::class.java)!!
        val decline = ringing.extras.getParcelable(Notification.EXTRA_DECLINE_INTENT, PendingIntent::class.java)!!
        // The answer action targets CallActionReceiver with ACTION_ACCEPT; only the decline action
        // is sent.
        assertEquals(CallActionReceiver.ACTION_ACCEPT, shadowOf(answer).savedIntent.action)
        decline.send()
        awaitTrue(message = "declined") { UiGraph.callController().state.value.phase == CallPhase.Ended }
        // Declining ends the call on both sides; Bob sees the reason "rejected".
        assertEquals("rejected", peer.call(::awaitCallEnded))
        // The ring is removed once the call has ended.
        assertTrue(notifications.allNotifications.none { it.channelId == RenroLorFirebaseMessagingService.CALL_CHANNEL_ID })
    }
}
