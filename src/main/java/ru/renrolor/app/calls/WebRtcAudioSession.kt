/*
 * Runs one audio-only WebRTC peer connection for a voice call and manages the Android audio
 * routing around it. start() builds the factory once, replaces any earlier peer, takes audio focus
 * in communication mode and adds a local microphone track. Offer and answer are made through
 * suspend helpers that turn SdpObserver callbacks into coroutine results. Remote ICE candidates
 * are queued until a remote description has been applied. Local candidates and connection states
 * go out through the listener, and the companion converts SDP and candidates to and from JSON for
 * signaling. close() releases the peer, wake lock and audio focus and resets mute and speaker.
 */
package ru.renrolor.app.calls

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.PowerManager
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.DataChannel
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpReceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import ru.renrolor.app.network.IceServerDto

/**
 * WebRTC аудиосессия для голосового звонка (STUN/TURN).
 */
class WebRtcAudioSession(private val appContext: Context) {

    /**
     * Makes ensureFactory do its work at most once per instance, because compareAndSet lets only
     * the first caller through; close() never resets it, so the factory is reused across calls.
     */
    private val initialized = AtomicBoolean(false)
    private var factory: PeerConnectionFactory? = null
    private var peerConnection: PeerConnection? = null
    private var audioManager: AudioManager? = null
    private var focusRequest: AudioFocusRequest? = null
    private var proximityWakeLock: PowerManager.WakeLock? = null

    /**
     * Invoked from the PeerConnection observer built in start(), and from start() itself when the
     * peer cannot be created.
     */
    var listener: Listener? = null
    /**
     * speakerOn and muted are kept even when no track or audio manager exists yet, so a choice
     * made before start() is applied when the track and audio routing are set up.
     */
    private var speakerOn: Boolean = false
    private var muted: Boolean = false

    private var localAudioTrack: AudioTrack? = null
    private var audioSource: AudioSource? = null

    /**
     * Remote candidates that arrive before the peer exists or before the remote description is
     * applied wait here, because WebRTC rejects candidates until a remote description is set. Only
     * close() empties this list; start() keeps it and resets remoteDescriptionSet for its new peer.
     */
    private val pendingRemoteIce = CopyOnWriteArrayList<IceCandidate>()
    private var remoteDescriptionSet = false

    interface Listener {
        fun onLocalIce(candidate: IceCandidate)
        fun onConnectionState(state: PeerConnection.PeerConnectionState)
        fun onError(message: String)
    }

    fun isSpeakerOn(): Boolean = speakerOn

    fun isMuted(): Boolean = muted

    /**
     * Only enables or disables the existing track, so it stays in the peer; with no track yet, the
     * flag alone is stored and start() applies it.
     */
    fun setMuted(muted: Boolean) {
        this.muted = muted
        localAudioTrack?.setEnabled(!muted)
    }

    /**
     * The audio manager is fetched here, so the audio routing helpers do nothing until this has
     * run once. The video codec factories get no EGL context, and the session only ever adds an
     * audio track.
     */
    fun ensureFactory() {
        if (!initialized.compareAndSet(false, true)) return
        val options = PeerConnectionFactory.InitializationOptions.builder(appContext)
            .setEnableInternalTracer(false)
            .createInitializationOptions()
        PeerConnectionFactory.initialize(options)
        val videoEncoder = DefaultVideoEncoderFactory(null, true, true)
        val videoDecoder = DefaultVideoDecoderFactory(null as EglBase.Context?)
        factory = PeerConnectionFactory.builder()
            .setVideoEncoderFactory(videoEncoder)
            .setVideoDecoderFactory(videoDecoder)
            .createPeerConnectionFactory()
        audioManager = appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    /**
     * Steps run in a fixed order: factory, old peer removed, focus, new peer. If the peer cannot
     * be created, the error goes to the listener and the focus taken above stays held until
     * close().
     */
    fun start(iceServers: List<IceServerDto>) {
        ensureFactory()
        // Disposes any previous peer and track so that calling start() again replaces them instead
        // of leaking them. The new peer has no remote description yet.
        closePeerOnly()
        remoteDescriptionSet = false
        requestAudioFocus()
        val rtcConfig = PeerConnection.RTCConfiguration(toRtcIceServers(iceServers)).apply {
            // GATHER_CONTINUALLY keeps gathering after the first batch, so onLocalIce may fire
            // during the whole call. ALL permits host, reflexive and relay candidates.
            sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
            iceTransportsType = PeerConnection.IceTransportsType.ALL
        }
        // createPeerConnection can return null. Of all the observer callbacks, only new local
        // candidates and connection-state changes are forwarded.
        val pc = factory?.createPeerConnection(rtcConfig, object : PeerConnection.Observer {
            override fun onIceCandidate(candidate: IceCandidate?) {
                candidate?.let { listener?.onLocalIce(it) }
            }

            override fun onConnectionChange(newState: PeerConnection.PeerConnectionState?) {
                newState?.let { listener?.onConnectionState(it) }
            }

            override fun onSignalingChange(signalingState: PeerConnection.SignalingState?) {}
            override fun onIceConnectionChange(iceConnectionState: PeerConnection.IceConnectionState?) {}
            override fun onIceConnectionReceivingChange(receiving: Boolean) {}
            override fun onIceGatheringChange(iceGatheringState: PeerConnection.IceGatheringState?) {}
            override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) {}
            override fun onAddStream(stream: MediaStream?) {}
            override fun onRemoveStream(stream: MediaStream?) {}
            override fun onDataChannel(channel: DataChannel?) {}
            override fun onRenegotiationNeeded() {}
            override fun onAddTrack(receiver: RtpReceiver?, mediaStream: Array<out MediaStream>?) {}
        })
        if (pc == null) {
            listener?.onError("PeerConnection create failed")
            return
        }
        peerConnection = pc
        // The track is enabled according to muted before it is added, so a mute chosen earlier
        // still holds on the new peer.
        audioSource = factory?.createAudioSource(MediaConstraints())
        localAudioTrack = factory?.createAudioTrack("renrolor_audio", audioSource)?.also { track ->
            track.setEnabled(!muted)
            pc.addTrack(track, listOf("renrolor_stream"))
        }
        // Runs only now that peerConnection is set, because the lock is taken only while a peer
        // exists and the speaker is off.
        updateProximityWakeLock()
    }

    /**
     * Unlike closePeerOnly, this also drops the wake lock, audio focus and queued candidates, and
     * restores mute and speaker to off.
     */
    fun close() {
        closePeerOnly()
        releaseProximityWakeLock()
        abandonAudioFocus()
        pendingRemoteIce.clear()
        remoteDescriptionSet = false
        muted = false
        speakerOn = false
    }

    /**
     * Each dispose is wrapped separately, so a failure in one still lets the rest run, and the
     * fields are nulled whatever happened. The track and source are disposed before the peer is
     * closed.
     */
    private fun closePeerOnly() {
        runCatching { localAudioTrack?.dispose() }
        runCatching { audioSource?.dispose() }
        runCatching { peerConnection?.close() }
        runCatching { peerConnection?.dispose() }
        localAudioTrack = null
        audioSource = null
        peerConnection = null
    }

    /**
     * With a peer running, turning the speaker on releases the proximity lock and turning it off
     * takes the lock again.
     */
    fun setSpeaker(on: Boolean) {
        speakerOn = on
        audioManager?.isSpeakerphoneOn = on
        updateProximityWakeLock()
    }

    /**
     * Creates an offer, applies it as the local description and returns it for signaling. Without
     * a peer, error() throws IllegalStateException. The constraints ask to receive audio but not
     * video.
     */
    suspend fun createOffer(): SessionDescription {
        val pc = peerConnection ?: error("PeerConnection missing")
        val constraints = MediaConstraints().apply {
            mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
            mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"))
        }
        val sdp = awaitSdp { observer -> pc.createOffer(observer, constraints) }
        awaitSetLocal(pc, sdp)
        return sdp
    }

    /**
     * WebRTC creates an answer only after a remote offer is applied, so setRemoteDescription must
     * finish first.
     */
    suspend fun createAnswer(): SessionDescription {
        val pc = peerConnection ?: error("PeerConnection missing")
        val constraints = MediaConstraints().apply {
            mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
            mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"))
        }
        val sdp = awaitSdp { observer -> pc.createAnswer(observer, constraints) }
        awaitSetLocal(pc, sdp)
        return sdp
    }

    /**
     * The flag is set only after the remote description succeeds. If awaitSetRemote throws,
     * candidates stay queued, and the queued ones are flushed in arrival order.
     */
    suspend fun setRemoteDescription(sdp: SessionDescription) {
        val pc = peerConnection ?: error("PeerConnection missing")
        awaitSetRemote(pc, sdp)
        remoteDescriptionSet = true
        pendingRemoteIce.forEach { pc.addIceCandidate(it) }
        pendingRemoteIce.clear()
    }

    /**
     * For example, a candidate that arrives before the answer is queued, and it is added once
     * setRemoteDescription(answer) completes.
     */
    fun addRemoteIce(candidate: IceCandidate) {
        val pc = peerConnection
        if (pc == null || !remoteDescriptionSet) {
            pendingRemoteIce += candidate
        } else {
            pc.addIceCandidate(candidate)
        }
    }

    /**
     * MODE_IN_COMMUNICATION and the voice-communication usage route audio as a call. The focus
     * listener is empty, so a focus loss is not acted on, and the result of the request is
     * ignored.
     */
    private fun requestAudioFocus() {
        val am = audioManager ?: return
        am.mode = AudioManager.MODE_IN_COMMUNICATION
        // A speaker chosen while the call rang had no audio manager yet.
        am.isSpeakerphoneOn = speakerOn
        val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build(),
            )
            .setOnAudioFocusChangeListener { }
            .build()
        // Kept so that abandonAudioFocus can hand back the same request object.
        focusRequest = request
        am.requestAudioFocus(request)
    }

    /**
     * Also turns the speakerphone off and puts the mode back to normal, undoing requestAudioFocus.
     */
    private fun abandonAudioFocus() {
        val am = audioManager ?: return
        focusRequest?.let { am.abandonAudioFocusRequest(it) }
        am.isSpeakerphoneOn = false
        am.mode = AudioManager.MODE_NORMAL
        focusRequest = null
    }

    /** Пока идёт звонок без громкой связи, экран гаснет по датчику близости. */
    private fun updateProximityWakeLock() {
        // For example, speaker off with a live peer holds the lock; speaker on, or no peer,
        // releases it.
        val shouldHold = !speakerOn && peerConnection != null
        if (!shouldHold) {
            releaseProximityWakeLock()
            return
        }
        val powerManager = appContext.getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return
        if (!powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) return
        // The lock object is reused. The isHeld check avoids a second acquire on a
        // reference-counted lock, and the 3,600,000 ms timeout lets it lapse by itself after one
        // hour.
        val lock = proximityWakeLock ?: powerManager.newWakeLock(
            PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
            "renrolor:call_proximity",
        ).also { proximityWakeLock = it }
        if (!lock.isHeld) {
            runCatching { lock.acquire(3600000L) }
        }
    }

    private fun releaseProximityWakeLock() {
        runCatching {
            proximityWakeLock?.let { if (it.isHeld) it.release() }
        }
        // Nulled so the next update creates a fresh lock.
        proximityWakeLock = null
    }

    /**
     * Blank URLs are removed, and a server left with none is skipped. Credentials are set only
     * when both username and credential are non-blank; a server with a username but no credential
     * is added without them.
     */
    private fun toRtcIceServers(list: List<IceServerDto>): List<PeerConnection.IceServer> =
        list.mapNotNull { dto ->
            val urls = dto.urls.filter { it.isNotBlank() }
            if (urls.isEmpty()) return@mapNotNull null
            val builder = PeerConnection.IceServer.builder(urls)
            if (!dto.username.isNullOrBlank() && !dto.credential.isNullOrBlank()) {
                builder.setUsername(dto.username).setPassword(dto.credential)
            }
            builder.createIceServer()
        }

    /**
     * create must pass the observer to a WebRTC create call. Success with a null description and
     * create failure both end as IllegalStateException.
     */
    private suspend fun awaitSdp(create: (SdpObserver) -> Unit): SessionDescription =
        suspendCancellableCoroutine { cont ->
            create(object : SdpObserver {
                override fun onCreateSuccess(desc: SessionDescription?) {
                    if (desc != null) cont.resume(desc) else cont.resumeWithException(IllegalStateException("Empty SDP"))
                }

                override fun onSetSuccess() {}
                override fun onCreateFailure(error: String?) {
                    cont.resumeWithException(IllegalStateException(error ?: "create SDP failed"))
                }

                override fun onSetFailure(error: String?) {
                    cont.resumeWithException(IllegalStateException(error ?: "set SDP failed"))
                }
            })
        }

    /**
     * Resumes on onSetSuccess, so createOffer and createAnswer return only after the local
     * description is applied.
     */
    private suspend fun awaitSetLocal(pc: PeerConnection, sdp: SessionDescription) =
        suspendCancellableCoroutine<Unit> { cont ->
            pc.setLocalDescription(object : SdpObserver {
                override fun onCreateSuccess(desc: SessionDescription?) {}
                override fun onSetSuccess() = cont.resume(Unit)
                override fun onCreateFailure(error: String?) {
                    cont.resumeWithException(IllegalStateException(error ?: "setLocal create failed"))
                }

                override fun onSetFailure(error: String?) {
                    cont.resumeWithException(IllegalStateException(error ?: "setLocal failed"))
                }
            }, sdp)
        }

    /**
     * Same pattern for the remote side; a failure propagates to setRemoteDescription before its
     * flag is set.
     */
    private suspend fun awaitSetRemote(pc: PeerConnection, sdp: SessionDescription) =
        suspendCancellableCoroutine<Unit> { cont ->
            pc.setRemoteDescription(object : SdpObserver {
                override fun onCreateSuccess(desc: SessionDescription?) {}
                override fun onSetSuccess() = cont.resume(Unit)
                override fun onCreateFailure(error: String?) {
                    cont.resumeWithException(IllegalStateException(error ?: "setRemote create failed"))
                }

                override fun onSetFailure(error: String?) {
                    cont.resumeWithException(IllegalStateException(error ?: "setRemote failed"))
                }
            }, sdp)
        }

    companion object {
        fun sdpToJson(sdp: SessionDescription): JSONObject = JSONObject().apply {
            // canonicalForm gives the lowercase type, such as offer or answer.
            put("type", sdp.type.canonicalForm())
            put("sdp", sdp.description)
        }

        /**
         * Reverses sdpToJson. Missing keys are read as empty strings and passed on unchanged.
         */
        fun sdpFromJson(json: JSONObject): SessionDescription {
            val type = SessionDescription.Type.fromCanonicalForm(json.optString("type", ""))
            val desc = json.optString("sdp", "")
            return SessionDescription(type, desc)
        }

        /**
         * Uses the same key names as a browser RTCIceCandidate JSON: sdpMid, sdpMLineIndex,
         * candidate.
         */
        fun iceCandidateToJson(candidate: IceCandidate): JSONObject = JSONObject().apply {
            put("sdpMid", candidate.sdpMid)
            put("sdpMLineIndex", candidate.sdpMLineIndex)
            put("candidate", candidate.sdp)
        }

        /**
         * Reverses iceCandidateToJson. Missing keys become an empty string or index 0.
         */
        fun iceCandidateFromJson(json: JSONObject): IceCandidate = IceCandidate(
            json.optString("sdpMid", ""),
            json.optInt("sdpMLineIndex", 0),
            json.optString("candidate", ""),
        )
    }
}
