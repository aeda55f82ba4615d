// Stand-in for org.webrtc.PeerConnection of the WebRTC Android library (its native media engine
// cannot load on the JVM). It writes real SDP (one audio m-line, ICE ufrag/pwd, a DTLS fingerprint,
// setup actpass in offers and active in answers), keeps the offer/answer signaling states, gathers
// one host candidate on 127.0.0.1 once a local description is set, and reports CONNECTED once both
// descriptions and a remote candidate of the remote ufrag are in. No audio flows.
package org.webrtc;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PeerConnection {
    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum IceTransportsType { NONE, RELAY, NOHOST, ALL }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onConnectionChange(PeerConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        private IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(List<String> urls) {
            return new Builder(urls);
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";

            private Builder(List<String> urls) {
                this.urls = urls;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private static final Pattern UFRAG = Pattern.compile("(?:a=ice-ufrag:| ufrag )(\\S+)");

    private final SecureRandom random = new SecureRandom();
    private final Executor signalingThread;
    private Observer observer;
    private final String ufrag = token(4);
    private final String pwd = token(24);
    private final String fingerprint;
    private final long sessionId = random.nextLong() & Long.MAX_VALUE;
    private String streamId;
    private AudioTrack track;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private SignalingState signalingState = SignalingState.STABLE;
    private PeerConnectionState connectionState = PeerConnectionState.NEW;

    PeerConnection(Executor signalingThread, Observer observer) {
        this.signalingThread = signalingThread;
        this.observer = observer;
        StringBuilder fp = new StringBuilder();
        for (int i = 0; i < 32; i++) fp.append(i == 0 ? "" : ":").append(String.format("%02X", random.nextInt(256)));
        fingerprint = fp.toString();
    }

    /**
     * Keeps only the first stream id, returns no sender and fires no onRenegotiationNeeded, unlike
     * the library, whose addTrack returns an RtpSender and asks for renegotiation.
     */
    public synchronized void addTrack(AudioTrack track, List<String> streamIds) {
        this.track = track;
        streamId = streamIds.isEmpty() ? "-" : streamIds.get(0);
    }

    /**
     * The constraints are ignored here, so whether the offer sends or only receives depends solely
     * on whether addTrack came first.
     */
    public synchronized void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (signalingState == SignalingState.CLOSED) {
            signalingThread.execute(() -> sdpObserver.onCreateFailure("CreateOffer called when PeerConnection is closed."));
            return;
        }
        SessionDescription offer = new SessionDescription(SessionDescription.Type.OFFER, sdp("actpass"));
        signalingThread.execute(() -> sdpObserver.onCreateSuccess(offer));
    }

    public synchronized void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        // Only have-remote-offer is accepted here, while the library also answers from
        // have-local-pranswer, as its error text says.
        if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
            signalingThread.execute(() -> sdpObserver.onCreateFailure("PeerConnection cannot create an answer in a state other than have-remote-offer or have-local-pranswer."));
            return;
        }
        SessionDescription answer = new SessionDescription(SessionDescription.Type.ANSWER, sdp("active"));
        signalingThread.execute(() -> sdpObserver.onCreateSuccess(answer));
    }

    public synchronized void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        SignalingState next = nextState(sdp.type, SignalingState.HAVE_LOCAL_OFFER, SignalingState.HAVE_REMOTE_OFFER);
        if (next == null) {
            String error = "Failed to set local " + sdp.type.canonicalForm() + " sdp: Called in wrong state: " + signalingState;
            signalingThread.execute(() -> sdpObserver.onSetFailure(error));
            return;
        }
        localDescription = sdp;
        setSignalingState(next);
        signalingThread.execute(() -> sdpObserver.onSetSuccess());
        // One host candidate on loopback, with a port from 49152 to 65535, stands for all
        // gathering: no onIceGatheringChange is fired and no ICE servers are used, unlike the
        // library.
        String candidate = "candidate:" + (1 + random.nextInt(Integer.MAX_VALUE - 1)) + " 1 udp 2122260223 127.0.0.1 "
                + (49152 + random.nextInt(16384)) + " typ host generation 0 ufrag " + ufrag + " network-id 1";
        IceCandidate host = new IceCandidate("0", 0, candidate);
        post(o -> o.onIceCandidate(host));
        updateConnectionState();
    }

    public synchronized void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        SignalingState next = nextState(sdp.type, SignalingState.HAVE_REMOTE_OFFER, SignalingState.HAVE_LOCAL_OFFER);
        // Parsing checks only that the text starts with v=0 and carries an ice-ufrag, while the
        // library parses the whole SDP.
        String error = next == null ? "Called in wrong state: " + signalingState
                : !sdp.description.startsWith("v=0") || ufragOf(sdp.description) == null ? "Failed to parse SessionDescription." : null;
        if (error != null) {
            signalingThread.execute(() -> sdpObserver.onSetFailure("Failed to set remote " + sdp.type.canonicalForm() + " sdp: " + error));
            return;
        }
        remoteDescription = sdp;
        setSignalingState(next);
        signalingThread.execute(() -> sdpObserver.onSetSuccess());
        updateConnectionState();
    }

    /** False before a remote description, for a malformed line, or for another session's ufrag. */
    public synchronized boolean addIceCandidate(IceCandidate candidate) {
        if (remoteDescription == null || candidate.sdp == null || !candidate.sdp.startsWith("candidate:")) return false;
        String candidateUfrag = ufragOf(candidate.sdp);
        if (candidateUfrag != null && !candidateUfrag.equals(ufragOf(remoteDescription.description))) return false;
        remoteCandidates.add(candidate);
        updateConnectionState();
        return true;
    }

    public synchronized void close() {
        if (signalingState == SignalingState.CLOSED) return;
        setSignalingState(SignalingState.CLOSED);
        connectionState = PeerConnectionState.CLOSED;
        post(o -> o.onConnectionChange(PeerConnectionState.CLOSED));
    }

    public synchronized void dispose() {
        close();
        observer = null;
    }

    /** An offer moves STABLE to offerState; an answer moves answerFrom back to STABLE; else null. */
    private SignalingState nextState(SessionDescription.Type type, SignalingState offerState, SignalingState answerFrom) {
        if (type == SessionDescription.Type.OFFER && signalingState == SignalingState.STABLE) return offerState;
        if (type == SessionDescription.Type.ANSWER && signalingState == answerFrom) return SignalingState.STABLE;
        return null;
    }

    private void setSignalingState(SignalingState next) {
        signalingState = next;
        post(o -> o.onSignalingChange(next));
    }

    private void updateConnectionState() {
        // CONNECTED follows from both descriptions plus one remote candidate, with no connectivity
        // check; onIceConnectionChange is never fired and FAILED or DISCONNECTED are never
        // reached, unlike the library.
        if (connectionState != PeerConnectionState.NEW || localDescription == null || remoteDescription == null
                || remoteCandidates.isEmpty()) return;
        connectionState = PeerConnectionState.CONNECTED;
        post(o -> o.onConnectionChange(PeerConnectionState.CONNECTING));
        post(o -> o.onConnectionChange(PeerConnectionState.CONNECTED));
    }

    private String sdp(String setup) {
        String media = track == null ? "a=recvonly\r\n" : "a=sendrecv\r\na=msid:" + streamId + " " + track.id + "\r\n";
        return "v=0\r\no=- " + sessionId + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=group:BUNDLE 0\r\n"
                + "a=msid-semantic: WMS " + (streamId == null ? "" : streamId) + "\r\n"
                + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 0.0.0.0\r\na=rtcp:9 IN IP4 0.0.0.0\r\n"
                + "a=ice-ufrag:" + ufrag + "\r\na=ice-pwd:" + pwd + "\r\na=ice-options:trickle\r\n"
                + "a=fingerprint:sha-256 " + fingerprint + "\r\na=setup:" + setup + "\r\na=mid:0\r\n" + media
                + "a=rtcp-mux\r\na=rtpmap:111 opus/48000/2\r\na=fmtp:111 minptime=10;useinbandfec=1\r\n";
    }

    private static String ufragOf(String text) {
        Matcher m = UFRAG.matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private String token(int length) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < length; i++) out.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return out.toString();
    }

    /** Runs an Observer callback on the signaling thread, to the observer of the moment it was queued. */
    private void post(Consumer<Observer> callback) {
        Observer current = observer;
        signalingThread.execute(() -> {
            if (current != null) callback.accept(current);
        });
    }
}
