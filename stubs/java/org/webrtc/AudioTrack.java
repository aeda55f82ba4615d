// Stand-in for org.webrtc.AudioTrack of the WebRTC Android library (its native media engine cannot
// load on the JVM): a local audio track with its id and enabled flag; no audio flows.
package org.webrtc;

public class AudioTrack {
    final String id;
    private boolean enabled = true;

    AudioTrack(String id) {
        this.id = id;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }

    public void dispose() {
    }
}
