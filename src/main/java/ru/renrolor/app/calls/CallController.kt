/*
 * Runs one voice call at a time: it turns user actions, push payloads and realtime socket events
 * into changes of a single CallUiState flow, and drives a WebRtcAudioSession and a foreground
 * service from those changes. The caller path goes startOutgoing, then handleAccepted, which
 * creates the SDP offer. The callee path goes handleIncoming or presentIncomingFromPush, then
 * acceptIncoming, with the offer answered in handleSignal. Each side makes an ephemeral key pair,
 * and once the peer's public key is known, safety emojis are derived from the shared secret and
 * the call id. Incoming events are matched to the current call by callId, and bindRealtime must
 * run before socket events can reach the handlers.
 */
package ru.renrolor.app.calls

import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import ru.renrolor.app.core.SessionStore
import ru.renrolor.app.network.CallsApi
import ru.renrolor.app.network.RealtimeSocketClient
import ru.renrolor.app.push.RenroLorFirebaseMessagingService

/**
 * Call lifecycle driven by realtime call events and a WebRTC audio session.
 */
class CallController(
  private val appContext: Context,
  private val sessionStore: SessionStore,
  private val callsApi: CallsApi,
  val realtimeClient: RealtimeSocketClient,
  /** Ensures the realtime socket is started. */
  private val ensureRealtime: () -> Unit,
  private val onCallEndedHistory: suspend (payload: CallEndedPayload, localIsCaller: Boolean) -> Unit,
) {
  /**
   * SupervisorJob keeps one failed launch from cancelling the others. Dispatchers.Main runs every
   * launched body on the main thread, so those bodies read and write the key fields and _state in
   * turn rather than at the same time.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

  /**
   * Only CONNECTED changes the phase, to Active. Any other connection state, including failure,
   * leaves the phase as it is, and onError only records a message without ending the call.
   */
  val webrtc = WebRtcAudioSession(appContext).apply {
    listener = (object : WebRtcAudioSession.Listener {
      override fun onConnectionState(state: PeerConnection.PeerConnectionState) {
        when (state) {
          PeerConnection.PeerConnectionState.CONNECTED -> {
            _state.value = _state.value.copy(phase = CallPhase.Active, errorMessage = null)
            CallForegroundService.update(appContext, _state.value)
          }
          else -> Unit
        }
      }

      override fun onError(message: String) {
        _state.value = _state.value.copy(errorMessage = message)
      }

      override fun onLocalIce(candidate: IceCandidate) {
        // Local candidates produced before a callId is stored are dropped, not queued.
        val callId = _state.value.callId ?: return
        realtimeClient.emitCallSignal(callId, "ice", WebRtcAudioSession.iceCandidateToJson(candidate))
      }
    })
  }

  private val _state = MutableStateFlow(CallUiState())
  val state: StateFlow<CallUiState> = _state.asStateFlow()

  /**
   * Safety emojis appear once both this key pair and the peer's decoded public key are set.
   * clearDh drops both at the end of every call.
   */
  private var localDh: CallKeyAgreement.KeyPair? = null
  private var peerDhPublic: ByteArray? = null
  private var makingOffer = false

  /**
   * Returns without changing state if either key is missing or derivation throws, so callers may
   * invoke it whenever a key might have just arrived.
   */
  private fun applySafetyEmojisIfReady(callId: String) {
    val local = localDh ?: return
    val peer = peerDhPublic ?: return
    val shared = runCatching { CallKeyAgreement.deriveSharedSecret(local.privateKey, peer) }.getOrNull() ?: return
    val emojis = CallKeyAgreement.safetyEmojis(shared, callId)
    _state.value = _state.value.copy(safetyEmojis = emojis)
  }

  private fun clearDh() {
    localDh = null
    peerDhPublic = null
  }

  /**
   * Ignored unless the phase is Idle or Ended, so a second tap during a call does nothing.
   */
  fun startOutgoing(conversationId: String, peerHash: String, peerDisplayName: String?) {
    if (_state.value.phase != CallPhase.Idle && _state.value.phase != CallPhase.Ended) return
    scope.launch {
      val kp = CallKeyAgreement.generateKeyPair()
      localDh = kp
      peerDhPublic = null
      // Replaces the whole state, so fields left from an Ended call are reset. callId stays null
      // until the invite returns.
      _state.value = CallUiState(
        phase = CallPhase.OutgoingRinging,
        conversationId = conversationId,
        callerHash = peerHash,
        callerDisplayName = peerDisplayName,
        isOutgoing = true,
      )
      startService()
      // The invite goes out on IO and returns a call id together with an error code.
      val (callId, inviteError) = withContext(Dispatchers.IO) {
        realtimeClient.emitCallInvite(peerHash, conversationId, kp.publicKeyBase64())
      }
      if (callId.isNullOrBlank()) {
        clearDh()
        // For example, an inviteError of "timeout" reaches the else branch and is shown inside the
        // generic message. Null, empty and "invite_failed" all give the internet and APK hint.
        val msg = when (inviteError) {
          "unauthorized" -> "Сессия истекла — войдите снова"
          "busy" -> "Абонент занят"
          "", "invite_failed", null ->
            "Не удалось начать звонок. Проверьте интернет и что у обоих свежий APK."
          else -> "Не удалось начать звонок ($inviteError)"
        }
        _state.value = _state.value.copy(
          phase = CallPhase.Ended,
          endReason = "invite_failed",
          errorMessage = msg,
        )
        stopService()
        return@launch
      }
      // Until this runs, handleAccepted, handleSignal and onLocalIce ignore events for this call,
      // because they compare against or need callId.
      _state.value = _state.value.copy(callId = callId)
      CallForegroundService.update(appContext, _state.value)
    }
  }

  /**
   * Requires a stored callId and the IncomingRinging phase. If the notification cannot be
   * cancelled, the error is swallowed so answering still goes ahead.
   */
  fun acceptIncoming() {
    val pending = _state.value
    val cid = pending.callId ?: return
    if (pending.phase != CallPhase.IncomingRinging) return
    try {
      RenroLorFirebaseMessagingService.cancelCallNotification(appContext, cid)
    } catch (_: Throwable) {
    }
    scope.launch {
      ensureRealtime()
      val connected = withContext(Dispatchers.IO) {
        realtimeClient.awaitConnected(10_000)
      }
      // A call that ended or was rejected while the socket came up is not answered.
      if (_state.value.callId != cid || _state.value.phase != CallPhase.IncomingRinging) return@launch
      if (!connected) {
        _state.value = _state.value.copy(
          phase = CallPhase.Ended,
          errorMessage = "Нет соединения с сервером",
          endReason = "accept_failed",
        )
        stopService()
        return@launch
      }
      // Reuses the pair made in handleIncoming and makes a new one only if it was cleared.
      val kp = localDh ?: CallKeyAgreement.generateKeyPair().also { localDh = it }
      // Keeps what changed while waiting, such as mute, speaker or a peer key.
      _state.value = _state.value.copy(phase = CallPhase.Connecting)
      CallForegroundService.update(appContext, _state.value)
      val peerPublic = withContext(Dispatchers.IO) {
        realtimeClient.emitCallAccept(cid, kp.publicKeyBase64())
      }
      // A null reply means the accept failed. A blank reply means it succeeded but carried no key.
      if (peerPublic == null) {
        clearDh()
        _state.value = _state.value.copy(
          phase = CallPhase.Ended,
          errorMessage = "Не удалось ответить",
          endReason = "accept_failed",
        )
        stopService()
        return@launch
      }
      // A key that came with the invite takes precedence over the one in the accept reply.
      if (peerDhPublic == null && peerPublic.isNotBlank()) {
        peerDhPublic = CallKeyAgreement.decodePublicKey(peerPublic)
      }
      applySafetyEmojisIfReady(cid)
      // hangup then keeps endReason "webrtc_failed", because hangupInternal only writes a reason
      // while the phase is not yet Ended.
      try {
        preparePeerConnection()
      } catch (error: Throwable) {
        _state.value = _state.value.copy(
          phase = CallPhase.Ended,
          errorMessage = error.message,
          endReason = "webrtc_failed",
        )
        hangup()
      }
    }
  }

  fun hangupBecauseSafetyMismatch() {
    hangupInternal(endReason = "safety_mismatch")
  }

  fun hangup() {
    hangupInternal(endReason = null)
  }

  /**
   * Only resets from Ended, so a live call cannot be wiped by accident.
   */
  fun clearEnded() {
    if (_state.value.phase == CallPhase.Ended) {
      clearDh()
      _state.value = CallUiState()
    }
  }

  /**
   * The audio session is changed before the state, and the notification is refreshed to match.
   * toggleSpeaker follows the same order.
   */
  fun toggleMute() {
    val next = !_state.value.isMuted
    webrtc.setMuted(next)
    _state.value = _state.value.copy(isMuted = next)
    CallForegroundService.update(appContext, _state.value)
  }

  fun toggleSpeaker() {
    val next = !_state.value.isSpeakerOn
    webrtc.setSpeaker(next)
    _state.value = _state.value.copy(isSpeakerOn = next)
    CallForegroundService.update(appContext, _state.value)
  }

  /**
   * Starts the socket but handles the payload at once without waiting for a connection.
   */
  fun presentIncomingFromPush(payload: IncomingCallPayload) {
    ensureRealtime()
    handleIncoming(payload)
  }

  /**
   * There is no phase check here. The result of awaitConnected is not checked, so the reject is
   * emitted once the wait ends, whether or not it connected.
   */
  fun rejectIncoming() {
    val cid = _state.value.callId ?: return
    scope.launch {
      ensureRealtime()
      withContext(Dispatchers.IO) {
        realtimeClient.awaitConnected(8_000)
        realtimeClient.emitCallReject(cid)
      }
      clearDh()
      _state.value = _state.value.copy(phase = CallPhase.Ended, endReason = "rejected")
      webrtc.close()
      stopService()
      try {
        RenroLorFirebaseMessagingService.cancelCallNotification(appContext, cid)
      } catch (_: Throwable) {
      }
    }
  }

  fun bindRealtime() {
    // onBusy carries no callId and ends whatever call is current.
    realtimeClient.setCallHandlers(
      onBusy = {
        _state.value = _state.value.copy(
          phase = CallPhase.Ended,
          errorMessage = "Абонент занят",
          endReason = "busy",
        )
        clearDh()
        stopService()
      },
      onEnded = { payload: CallEndedPayload ->
        handleEnded(payload)
      },
      onIncoming = { payload: IncomingCallPayload ->
        handleIncoming(payload)
      },
      onAccepted = { payload: CallAcceptedPayload ->
        handleAccepted(payload)
      },
      onSignal = { payload: CallSignalPayload ->
        handleSignal(payload)
      },
    )
  }

  /**
   * A repeat of the ringing call only fills in a peer key that was missing. A new call that
   * arrives while another is in progress is dropped silently, without any reject being sent.
   */
  private fun handleIncoming(payload: IncomingCallPayload) {
    if (payload.callId.isBlank()) return
    if (_state.value.callId == payload.callId && _state.value.phase == CallPhase.IncomingRinging) {
      if (peerDhPublic == null && !payload.dhPublic.isNullOrBlank()) {
        peerDhPublic = CallKeyAgreement.decodePublicKey(payload.dhPublic)
        _state.value = _state.value.copy(peerDhPublicBase64 = payload.dhPublic)
        CallForegroundService.update(appContext, _state.value)
      }
      return
    }
    val busy = _state.value.phase != CallPhase.Idle && _state.value.phase != CallPhase.Ended
    if (busy) return
    // Each new incoming call gets a fresh key pair, so keys are never reused across calls.
    localDh = CallKeyAgreement.generateKeyPair()
    peerDhPublic = payload.dhPublic?.let { CallKeyAgreement.decodePublicKey(it) }
    _state.value = CallUiState(
      phase = CallPhase.IncomingRinging,
      callId = payload.callId,
      conversationId = payload.conversationId,
      callerHash = payload.callerHash,
      callerDisplayName = payload.callerDisplayName,
      peerDhPublicBase64 = payload.dhPublic?.takeIf { it.isNotBlank() },
      isOutgoing = false,
    )
    startService()
  }

  /**
   * Runs on the caller side. The peer key from the accept payload replaces the stored one, but a
   * missing key keeps the earlier value.
   */
  private fun handleAccepted(payload: CallAcceptedPayload) {
    if (_state.value.callId != payload.callId) return
    scope.launch {
      peerDhPublic = payload.dhPublic?.let { CallKeyAgreement.decodePublicKey(it) } ?: peerDhPublic
      applySafetyEmojisIfReady(payload.callId)
      _state.value = _state.value.copy(
        phase = CallPhase.Connecting,
        peerDhPublicBase64 = payload.dhPublic?.takeIf { it.isNotBlank() } ?: _state.value.peerDhPublicBase64,
      )
      CallForegroundService.update(appContext, _state.value)
      try {
        preparePeerConnection()
        makingOffer = true
        val offer = webrtc.createOffer()
        realtimeClient.emitCallSignal(payload.callId, "sdp-offer", WebRtcAudioSession.sdpToJson(offer))
        makingOffer = false
      } catch (error: Throwable) {
        makingOffer = false
        _state.value = _state.value.copy(
          phase = CallPhase.Ended,
          errorMessage = error.message,
          endReason = "webrtc_failed",
        )
        hangup()
      }
    }
  }

  /**
   * localIsCaller is true for the current outgoing call. For another call it is true when the
   * payload's callerHash equals this user's hash, so the history entry is still attributed
   * correctly.
   */
  private fun handleEnded(payload: CallEndedPayload) {
    scope.launch {
      val st = _state.value
      // The end of another call, such as one ignored while this one was in progress, is only
      // recorded; it leaves this call as it is.
      val current = st.callId == payload.callId
      val localIsCaller = (current && st.isOutgoing) || (payload.callerHash == sessionStore.userIdHash())
      if (current) {
        webrtc.close()
        clearDh()
        _state.value = _state.value.copy(
          phase = CallPhase.Ended,
          endReason = payload.endReason,
          durationSeconds = payload.durationSeconds,
        )
        stopService()
      }
      // Failures here are swallowed so one failing cleanup step does not stop the next.
      runCatching { RenroLorFirebaseMessagingService.cancelCallNotification(appContext, payload.callId) }
      runCatching { onCallEndedHistory(payload, localIsCaller) }
    }
  }

  /**
   * Events for other call ids are dropped. Unknown signal types fall through doing nothing.
   */
  private fun handleSignal(payload: CallSignalPayload) {
    if (_state.value.callId != payload.callId) return
    scope.launch {
      try {
        when (payload.signalType) {
          "sdp-offer" -> {
            // The callee first builds its peer connection here, with the offer.
            preparePeerConnection()
            val offer = WebRtcAudioSession.sdpFromJson(org.json.JSONObject(payload.payloadJson))
            webrtc.setRemoteDescription(offer)
            val answer = webrtc.createAnswer()
            realtimeClient.emitCallSignal(payload.callId, "sdp-answer", WebRtcAudioSession.sdpToJson(answer))
          }
          "sdp-answer" -> {
            val answer = WebRtcAudioSession.sdpFromJson(org.json.JSONObject(payload.payloadJson))
            webrtc.setRemoteDescription(answer)
          }
          "ice" -> {
            webrtc.addRemoteIce(WebRtcAudioSession.iceCandidateFromJson(org.json.JSONObject(payload.payloadJson)))
          }
        }
      } catch (error: Throwable) {
        // A failed signal only records the message. The call keeps its phase.
        _state.value = _state.value.copy(errorMessage = error.message)
      }
    }
  }

  /**
   * Throws when no token is stored. Every caller catches this and ends the call as
   * "webrtc_failed".
   */
  private suspend fun preparePeerConnection() {
    val token = sessionStore.accessToken() ?: throw IllegalStateException("No session")
    val response = callsApi.iceServers("Bearer $token")
    webrtc.start(response.iceServers)
  }

  private fun startService() {
    // Set before the start intent so the service can read the current state as soon as it starts.
    CallForegroundService.latestState = _state.value
    val intent = Intent(appContext, CallForegroundService::class.java).apply {
      action = "ru.renrolor.app.calls.START"
    }
    appContext.startForegroundService(intent)
    CallForegroundService.update(appContext, _state.value)
  }

  private fun stopService() {
    val intent = Intent(appContext, CallForegroundService::class.java).apply {
      action = "ru.renrolor.app.calls.STOP"
    }
    // Stopping is sent as a STOP action through startService, so the service handles its own
    // shutdown.
    appContext.startService(intent)
  }

  /**
   * The callId is read before launching, so the hangup targets the call current at the moment of
   * the tap. With no callId, only local teardown runs.
   */
  private fun hangupInternal(endReason: String?) {
    val callId = _state.value.callId
    scope.launch {
      if (!callId.isNullOrBlank()) {
        withContext(Dispatchers.IO) {
          realtimeClient.emitCallHangup(callId, endReason)
        }
      }
      webrtc.close()
      clearDh()
      // An existing Ended reason such as "busy" or "webrtc_failed" is kept. Otherwise the reason
      // passed in is used, or "hangup" when that is null.
      if (_state.value.phase != CallPhase.Ended) {
        _state.value = _state.value.copy(phase = CallPhase.Ended, endReason = endReason ?: "hangup")
      }
      stopService()
    }
  }
}
