package ru.renrolor.app.calls

/** A call offered to this user, from the realtime socket or from a push. */
data class IncomingCallPayload(
    val callId: String,
    val conversationId: String,
    val callerHash: String,
    val sdp: String = "",
    val callerDisplayName: String?,
    val dhPublic: String?,
)

/** The callee took the call; dhPublic is its half of the key agreement. */
data class CallAcceptedPayload(
    val callId: String,
    val dhPublic: String?,
)

/** A WebRTC signal ("sdp-offer", "sdp-answer", "ice") relayed from the peer. */
data class CallSignalPayload(
    val callId: String,
    val signalType: String,
    val payloadJson: String,
)

/** The server's record of a finished call; durationSeconds is null when it was never answered. */
data class CallEndedPayload(
    val callId: String,
    val conversationId: String,
    val callerHash: String,
    val calleeHash: String?,
    val state: String,
    val endReason: String?,
    val durationSeconds: Int?,
)
