// Stand-in for org.webrtc.MediaConstraints of the WebRTC Android library (its native media engine
// cannot load on the JVM): key/value constraints for offers, answers and audio sources.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {
    public static class KeyValuePair {
        public final String key;
        public final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<>();
}
