/*
 * Drives calls between this Robolectric device and SecondDevice instances. The top-level functions
 * run on any device through SecondDevice.call and answer plain strings, so one device's result can
 * be compared with the other's. awaitCall packs the controller state into
 * "callId|endReason|emojis|error", and tests split that string by "|". ring() is the shared setup:
 * Alice, here, dials Bob on the peer and both sides reach the ringing phases. The peer and third
 * devices are created lazily, shared by all tests and closed after the class.
 */
package ru.renrolor.app.calls

import android.content.Intent
import android.media.AudioManager
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.reflect.KFunction
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import ru.renrolor.app.chat.deviceContainer
import ru.renrolor.app.testing.SecondDevice
import ru.renrolor.app.testing.awaitTrue
import ru.renrolor.app.testing.context
import ru.renrolor.app.testing.register
import ru.renrolor.app.ui.UiGraph
import ru.renrolor.app.ui.screens.buildConversationId

/** Runs on any device: registers [name] and builds the call controller as the chat list does; answers its hash. */
fun registerForCalls(name: String): String = register(name).substringBefore(" ").also { UiGraph.callController() }

/** Runs on any device: waits for the call to reach [phase]; answers "callId|endReason|emojis|error". */
fun awaitCall(phase: String): String {
    val calls = UiGraph.callController()
    awaitTrue(message = "call $phase") { calls.state.value.phase.name == phase }
    // A field that is null prints as "null", so an answer with no emojis or error looks like
    // "id|hangup|null|null". Tests index the fields by position: callId is 0, endReason is 1,
    // emojis is 2, and the error is last.
    return with(calls.state.value) { listOf(callId, endReason, safetyEmojis?.joinToString(""), errorMessage).joinToString("|") }
}

/** Runs on any device: presses [action] as the call screen or the notification does, then waits for [phase]. */
fun callAction(action: String, phase: String): String {
    val calls = UiGraph.callController()
    // An action that matches no branch presses nothing and only waits for the phase.
    when (action) {
        "accept" -> calls.acceptIncoming()
        "reject" -> calls.rejectIncoming()
        "hangup" -> calls.hangup()
        "mismatch" -> calls.hangupBecauseSafetyMismatch()
        "notification-accept" -> with(calls.state.value) {
            // The extras are read from the current state, so this works only while the state still
            // holds the ringing incoming call.
            context.sendBroadcast(
                Intent(context, CallActionReceiver::class.java).setAction(CallActionReceiver.ACTION_ACCEPT)
                    .putExtra("call_id", callId).putExtra("call_conversation_id", conversationId)
                    .putExtra("call_caller_hash", callerHash).putExtra("call_caller_name", callerDisplayName)
                    .putExtra("call_dh_public", peerDhPublicBase64),
            )
        }
    }
    return awaitCall(phase)
}

/** Runs on any device: calls [peerHash] from the chat, then waits for [phase]. */
fun dial(conversationId: String, peerHash: String, phase: String): String {
    UiGraph.callController().startOutgoing(conversationId, peerHash, "Собеседник")
    return awaitCall(phase)
}

/** Runs on any device: the call-history rows of a chat as the chat screen shows them, once there is one. */
fun callRows(conversationId: String, peerHash: String): String {
    val vm = UiGraph.chatViewModel(conversationId, peerHash)
    vm.load()
    // Call-history rows are told apart from messages by an id that starts with "call:". Each row
    // prints as "id isOutgoing text".
    awaitTrue(message = "call row in $conversationId") { vm.uiState.value.messages.any { it.id.startsWith("call:") } }
    return vm.uiState.value.messages.filter { it.id.startsWith("call:") }.joinToString("\n") { "${it.id} ${it.isOutgoing} ${it.text}" }
}

@RunWith(RobolectricTestRunner::class)
class CallsTest {
    companion object {
        val peer by lazy { SecondDevice() }
        val third by lazy { SecondDevice() }

        @AfterClass @JvmStatic fun stop() = listOf(peer, third).forEach { it.close() }
    }

    /** Runs [function] on [device] while this device's main looper keeps running. */
    private fun on(device: SecondDevice, function: KFunction<*>, vararg args: String): String {
        // supplyAsync moves the blocking device.call onto another thread, while this thread polls
        // for up to 60 seconds. get then answers the reply or rethrows its failure.
        val reply = CompletableFuture.supplyAsync { device.call(function, *args) }
        awaitTrue(60_000, "device answer") { reply.isDone }
        return reply.get()
    }

    /** Alice calls Bob and waits until it rings on his side; answers the chat and Bob's hash. */
    private fun ring(): Pair<String, String> {
        val bHash = peer.call(::registerForCalls, "Bob")
        val aHash = registerForCalls("Alice")
        val conversationId = buildConversationId(aHash, bHash)
        dial(conversationId, bHash, "OutgoingRinging")
        val bRinging = on(peer, ::awaitCall, "IncomingRinging")
        // The phase alone does not show that the call id is set, so the id is awaited before it is
        // compared with the first field of Bob's answer.
        awaitTrue(message = "call id") { UiGraph.callController().state.value.callId != null }
        assertEquals(UiGraph.callController().state.value.callId, bRinging.substringBefore("|"))
        return conversationId to bHash
    }

    @Test
    fun acceptedCallConnectsWithTheSameEmojisTogglesAudioAndLeavesOneHistoryRowEachSide() {
        val (conversationId, bHash) = ring()
        val calls = UiGraph.callController()
        // pressed while it rings: the audio takes them up once it starts
        calls.toggleSpeaker()
        // Both are toggled before the call is Active. The assertions below check that the audio
        // and WebRTC take them up once Active.
        calls.toggleMute()
        val bActive = on(peer, ::callAction, "accept", "Active")
        assertEquals(bActive, awaitCall("Active"))
        // Equal strings mean both sides agree on call id, end reason, emojis and error, and the
        // emojis field must not be "null".
        assertNotEquals("null", bActive.split("|")[2])

        val audio = context.getSystemService(AudioManager::class.java)!!
        assertTrue(calls.state.value.isSpeakerOn && audio.isSpeakerphoneOn && audio.mode == AudioManager.MODE_IN_COMMUNICATION)
        assertTrue(calls.state.value.isMuted && calls.webrtc.isMuted())
        calls.toggleMute()
        assertTrue(!calls.state.value.isMuted && !calls.webrtc.isMuted())

        val callId = bActive.substringBefore("|")
        val aEnded = callAction("hangup", "Ended")
        assertEquals("hangup", aEnded.split("|")[1])
        assertEquals(aEnded, on(peer, ::awaitCall, "Ended"))
        // Hanging up restores MODE_NORMAL and turns the speaker off.
        assertTrue(!audio.isSpeakerphoneOn && audio.mode == AudioManager.MODE_NORMAL)
        // Each side has one row with the same call id: true (outgoing) for Alice and false for
        // Bob. Bob's chat view model is keyed by Alice's hash.
        assertTrue(callRows(conversationId, bHash).matches(Regex("call:$callId true Звонок.*")))
        val aHash = UiGraph.sessionStore().userIdHash()!!
        assertTrue(on(peer, ::callRows, conversationId, aHash).matches(Regex("call:$callId false Звонок.*")))
    }

    @Test
    fun aRingingPeerIsBusyToAThirdCallerAndRejectingEndsTheCallerWithRejected() {
        val (_, bHash) = ring()
        val cHash = third.call(::registerForCalls, "Carol")
        // Carol dials Bob while he is ringing, and her call ends at once with the busy text as the
        // last field.
        val busy = third.call(::dial, buildConversationId(cHash, bHash), bHash, "Ended")
        assertEquals("Абонент занят", busy.substringAfterLast("|"))
        assertEquals("rejected", on(peer, ::callAction, "reject", "Ended").split("|")[1])
        assertEquals("rejected", awaitCall("Ended").split("|")[1])
    }

    @Test
    fun acceptFromTheNotificationThenASafetyMismatchEndsBothSides() {
        ring()
        val bActive = on(peer, ::callAction, "notification-accept", "Active")
        assertEquals(bActive, awaitCall("Active"))
        assertEquals("safety_mismatch", on(peer, ::callAction, "mismatch", "Ended").split("|")[1])
        assertEquals("safety_mismatch", awaitCall("Ended").split("|")[1])
    }

    @Test
    fun rejectingWhileTheAcceptWaitsForTheSocketKeepsTheCallRejected() {
        val aHash = registerForCalls("Alice")
        val bHash = peer.call(::registerForCalls, "Bob")
        val calls = UiGraph.callController()
        // Waits up to 10 seconds for this device's realtime socket before Bob dials.
        assertTrue(calls.realtimeClient.awaitConnected(10_000))
        on(peer, ::dial, buildConversationId(aHash, bHash), aHash, "OutgoingRinging")
        awaitCall("IncomingRinging")

        // The server refuses the socket while the session has expired, so accept and reject both wait for it
        val store = UiGraph.sessionStore()
        val (token, publicId) = store.accessToken()!! to store.publicId()!!
        // The token becomes "expired" while the hash and public id stay, and realtime stops. The
        // accept and the reject pressed next therefore both wait for a socket.
        store.saveSession("expired", aHash, publicId)
        deviceContainer.chatRepository.stopRealtime()
        val acceptedAt = System.currentTimeMillis()
        calls.acceptIncoming()
        // The reject comes straight after the accept, so the call ends "rejected" while the accept
        // is still pending.
        calls.rejectIncoming()
        assertEquals("rejected", awaitCall("Ended").split("|")[1])
        // The session comes back, and the socket with it, while the accept still waits
        store.saveSession(token, aHash, publicId)
        UiGraph.ensureRealtimeForCalls()
        // The real token and the socket come back. Waiting 11 seconds past the accept lets its
        // pending wait run out, and the state must still read Ended with "rejected".
        awaitTrue(message = "the accept's wait") { System.currentTimeMillis() > acceptedAt + 11_000 }
        assertEquals(CallPhase.Ended to "rejected", calls.state.value.let { it.phase to it.endReason })
        // Bob hangs up and waits until his side is Ended as well.
        on(peer, ::callAction, "hangup", "Ended")
    }

    @Test
    fun aPeerStartedAgainKeepsTheCandidatesThatArriveBeforeItsRemoteDescription() = runBlocking {
        val candidates = LinkedBlockingQueue<IceCandidate>()
        val connected = CountDownLatch(1)
        // Both sessions live in this process. Their listeners feed the caller's ICE candidates
        // into the queue and count the callee's CONNECTED state.
        fun session(onState: (PeerConnection.PeerConnectionState) -> Unit, onIce: (IceCandidate) -> Unit) =
            WebRtcAudioSession(context).apply {
                listener = object : WebRtcAudioSession.Listener {
                    override fun onLocalIce(candidate: IceCandidate) = onIce(candidate)
                    override fun onConnectionState(state: PeerConnection.PeerConnectionState) = onState(state)
                    override fun onError(message: String) = Unit
                }
            }
        val caller = session({}, { candidates.put(it) })
        val callee = session({ if (it == PeerConnection.PeerConnectionState.CONNECTED) connected.countDown() }, {})
        caller.start(emptyList())
        callee.start(emptyList())
        val offer = caller.createOffer()
        callee.setRemoteDescription(offer)
        // The offer comes again, and the callee prepares a new peer for it as a call's "sdp-offer" does
        callee.start(emptyList())
        callee.addRemoteIce(candidates.poll(10, TimeUnit.SECONDS)!!)
        callee.setRemoteDescription(offer)
        callee.createAnswer()
        // The sessions connect within 10 seconds only if the new peer kept the early candidate.
        assertTrue(connected.await(10, TimeUnit.SECONDS))
        listOf(caller, callee).forEach { it.close() }
    }
}
