/*
 * Defers SDP creation on a captured PeerConnection until an SdpObserver is supplied. Mode 0 asks
 * WebRtcAudioSession to create an offer and any other mode an answer, both with the same captured
 * MediaConstraints.
 */
package ru.renrolor.app.calls;

import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;

import kotlin.jvm.functions.Function1;

public final class SdpCallbackAction implements Function1 {
    public final int mode;
    public final PeerConnection connection;
    public final MediaConstraints constraints;

    public SdpCallbackAction(PeerConnection connection, MediaConstraints constraints, int mode) {
        this.mode = mode;
        this.connection = connection;
        this.constraints = constraints;
    }

    @Override
    public final Object invoke(Object o) {
        // Only the observer arrives through invoke, so the connection and constraints must already
        // be set at construction; an argument that is not an SdpObserver fails the cast.
        switch (mode) {
            case 0: {
                SdpObserver observer = (SdpObserver) o;
                return WebRtcAudioSession.createOfferWith(connection, constraints, observer);
            }
            default: {
                SdpObserver observer = (SdpObserver) o;
                return WebRtcAudioSession.createAnswerWith(connection, constraints, observer);
            }
        }
    }
}
