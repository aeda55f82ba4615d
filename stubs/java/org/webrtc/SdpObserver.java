// Stand-in for org.webrtc.SdpObserver of the WebRTC Android library (its native media engine cannot
// load on the JVM): the callbacks of createOffer/createAnswer/setLocal/setRemoteDescription.
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
