package ru.renrolor.app.calls

enum class CallPhase { Idle, OutgoingRinging, IncomingRinging, Connecting, Active, Ended }

/**
 * What the call screen shows. callerHash / callerDisplayName name the other party, also on an
 * outgoing call; durationSeconds comes from the server's call:ended.
 */
data class CallUiState(
    val phase: CallPhase = CallPhase.Idle,
    val callId: String? = null,
    val conversationId: String? = null,
    val callerHash: String? = null,
    val callerDisplayName: String? = null,
    val peerDhPublicBase64: String? = null,
    val isOutgoing: Boolean = false,
    val isMuted: Boolean = false,
    val isSpeakerOn: Boolean = false,
    val safetyEmojis: List<String>? = null,
    val endReason: String? = null,
    val errorMessage: String? = null,
    val durationSeconds: Int? = null,
)
