// Stand-in for org.webrtc.EglBase of the WebRTC Android library (its native media engine cannot load
// on the JVM): only its Context type, passed as null to the video coder factories.
package org.webrtc;

public interface EglBase {
    interface Context {
    }
}
