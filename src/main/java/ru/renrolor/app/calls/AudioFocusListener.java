/*
 * Forwards each audio focus change code unchanged to WebRtcAudioSession's static handler and holds
 * no state of its own.
 */
package ru.renrolor.app.calls;

import android.media.AudioManager;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    @Override
    public final void onAudioFocusChange(int focusChange) {
        WebRtcAudioSession.onAudioFocusChange(focusChange);
    }
}
