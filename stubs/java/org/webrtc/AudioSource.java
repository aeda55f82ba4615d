// Stand-in for org.webrtc.AudioSource of the WebRTC Android library (its native media engine cannot
// load on the JVM): the microphone source; it captures nothing here.
package org.webrtc;

public class AudioSource {
    public void dispose() {
    }
}
