// Stand-in for org.webrtc.DefaultVideoEncoderFactory of the WebRTC Android library (its native media
// engine cannot load on the JVM): the calls are audio-only, so it encodes nothing.
package org.webrtc;

public class DefaultVideoEncoderFactory {
    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
    }
}
