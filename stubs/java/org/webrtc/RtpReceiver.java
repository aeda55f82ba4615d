// Stand-in for org.webrtc.RtpReceiver of the WebRTC Android library (its native media engine cannot load
// on the JVM): only named by PeerConnection.Observer; the stand-in never hands one out.
package org.webrtc;

public class RtpReceiver {
}
