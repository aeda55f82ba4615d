package ru.renrolor.app.network

import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import java.net.URI
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import ru.renrolor.app.BuildConfig
import ru.renrolor.app.calls.CallAcceptedPayload
import ru.renrolor.app.calls.CallEndedPayload
import ru.renrolor.app.calls.CallSignalPayload
import ru.renrolor.app.calls.IncomingCallPayload

/**
 * The realtime Socket.IO connection: chat events are handed on as raw JSON text, call events as
 * payloads. The access token goes in the handshake; one socket per token.
 */
class RealtimeSocketClient {
    private val baseUrl = ApiFactory.serverOverride()?.trimEnd('/') ?: BuildConfig.WS_BASE_URL

    @Volatile private var socket: Socket? = null
    @Volatile private var socketToken: String? = null
    @Volatile private var chatHandlers: List<(String) -> Unit> = List(6) { { _: String -> } }
    @Volatile private var onBusy: () -> Unit = {}
    @Volatile private var onEnded: (CallEndedPayload) -> Unit = {}
    @Volatile private var onIncoming: (IncomingCallPayload) -> Unit = {}
    @Volatile private var onAccepted: (CallAcceptedPayload) -> Unit = {}
    @Volatile private var onSignal: (CallSignalPayload) -> Unit = {}

    /** Repeat calls only replace the callbacks, unless the token changed. */
    @Synchronized
    fun connect(
        accessToken: String,
        onMessage: (String) -> Unit,
        onTyping: (String) -> Unit,
        onReadReceipt: (String) -> Unit,
        onMessagesDeleted: (String) -> Unit,
        onReaction: (String) -> Unit,
        onSession: (String) -> Unit,
    ) {
        chatHandlers = listOf(onMessage, onTyping, onReadReceipt, onMessagesDeleted, onReaction, onSession)
        if (socket != null && socketToken == accessToken) return
        disconnect()
        val options = IO.Options.builder().setAuth(mapOf("token" to accessToken)).build()
        val created = IO.socket(URI.create(baseUrl), options)
        CHAT_EVENTS.forEach { (event, index) ->
            created.on(event) { args -> chatHandlers[index](args.firstOrNull()?.toString().orEmpty()) }
        }
        created.on("call:busy") { onBusy() }
        created.on("call:ended") { args ->
            val json = args.json()
            onEnded(
                CallEndedPayload(
                    callId = json.optString("callId", ""),
                    conversationId = json.optString("conversationId", ""),
                    callerHash = json.optString("callerHash", ""),
                    calleeHash = json.optNullable("calleeHash"),
                    state = json.optString("state", ""),
                    endReason = json.optNullable("endReason"),
                    durationSeconds = if (json.isNull("durationSeconds")) null else json.optInt("durationSeconds"),
                )
            )
        }
        created.on("call:incoming") { args ->
            val json = args.json()
            onIncoming(
                IncomingCallPayload(
                    callId = json.optString("callId", ""),
                    conversationId = json.optString("conversationId", ""),
                    callerHash = json.optString("callerHash", ""),
                    callerDisplayName = json.optNullable("callerDisplayName"),
                    dhPublic = json.optNullable("dhPublic"),
                )
            )
        }
        created.on("call:accepted") { args ->
            val json = args.json()
            onAccepted(CallAcceptedPayload(json.optString("callId", ""), json.optNullable("dhPublic")))
        }
        created.on("call:signal") { args ->
            val json = args.json()
            onSignal(
                CallSignalPayload(
                    callId = json.optString("callId", ""),
                    signalType = json.optString("signalType", ""),
                    payloadJson = (json.optJSONObject("payload") ?: JSONObject()).toString(),
                )
            )
        }
        socket = created
        socketToken = accessToken
        created.connect()
    }

    @Synchronized
    fun disconnect() {
        socket?.off()
        socket?.disconnect()
        socket = null
        socketToken = null
    }

    /** Blocks until the socket is connected or the timeout passes; false without a socket. */
    fun awaitConnected(timeoutMs: Long): Boolean {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            val current = socket ?: return false
            if (current.connected()) return true
            if (System.currentTimeMillis() >= deadline) return false
            Thread.sleep(50)
        }
    }

    fun setCallHandlers(
        onBusy: () -> Unit,
        onEnded: (CallEndedPayload) -> Unit,
        onIncoming: (IncomingCallPayload) -> Unit,
        onAccepted: (CallAcceptedPayload) -> Unit,
        onSignal: (CallSignalPayload) -> Unit,
    ) {
        this.onBusy = onBusy
        this.onEnded = onEnded
        this.onIncoming = onIncoming
        this.onAccepted = onAccepted
        this.onSignal = onSignal
    }

    fun emitDelivered(messageId: String) {
        socket?.emit("message:delivered", JSONObject().put("messageId", messageId))
    }

    /** Blocks on the server's answer: (callId, null), or (null, error). */
    fun emitCallInvite(peerHash: String, conversationId: String, dhPublicB64: String): Pair<String?, String?> {
        if (socket == null) return null to "unauthorized"
        if (!awaitConnected(ACK_TIMEOUT_MS)) return null to ""
        val reply = emitWithAck(
            "call:invite",
            JSONObject().put("calleeHash", peerHash).put("conversationId", conversationId).put("dhPublic", dhPublicB64),
        ) ?: return null to "invite_failed"
        val callId = reply.optNullable("callId")
        return if (callId.isNullOrBlank()) null to reply.optString("error", "invite_failed") else callId to null
    }

    /** The caller's DH public key from the answer ("" when it sent none); null on failure. */
    fun emitCallAccept(callId: String, dhPublicB64: String): String? {
        val reply = emitWithAck("call:accept", JSONObject().put("callId", callId).put("dhPublic", dhPublicB64))
        if (reply == null || reply.has("error")) return null
        return reply.optString("dhPublic", "")
    }

    fun emitCallReject(callId: String) {
        socket?.emit("call:reject", JSONObject().put("callId", callId))
    }

    fun emitCallHangup(callId: String, reason: String?) {
        socket?.emit("call:hangup", JSONObject().put("callId", callId).put("reason", reason ?: JSONObject.NULL))
    }

    fun emitCallSignal(callId: String, type: String, payload: JSONObject) {
        socket?.emit("call:signal", JSONObject().put("callId", callId).put("type", type).put("payload", payload))
    }

    private fun emitWithAck(event: String, body: JSONObject): JSONObject? {
        val current = socket ?: return null
        val latch = CountDownLatch(1)
        var reply: JSONObject? = null
        current.emit(event, arrayOf(body), Ack { args ->
            reply = args.json()
            latch.countDown()
        })
        return if (latch.await(ACK_TIMEOUT_MS, TimeUnit.MILLISECONDS)) reply else null
    }

    private fun Array<out Any?>.json(): JSONObject = firstOrNull() as? JSONObject ?: JSONObject()

    private fun JSONObject.optNullable(key: String): String? = if (isNull(key)) null else optString(key)

    private companion object {
        const val ACK_TIMEOUT_MS = 10_000L
        // Event -> position of its callback in connect(); both user events go to onSession.
        val CHAT_EVENTS = mapOf(
            "message:new" to 0, "typing" to 1, "message:status" to 2, "conversation:deleted" to 3,
            "message:reaction" to 4, "user:wiped" to 5, "user:privacy" to 5,
        )
    }
}
