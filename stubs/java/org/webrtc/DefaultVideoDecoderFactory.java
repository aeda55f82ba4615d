// Stand-in for org.webrtc.DefaultVideoDecoderFactory of the WebRTC Android library (its native media
// engine cannot load on the JVM): the calls are audio-only, so it decodes nothing.
package org.webrtc;

public class DefaultVideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
