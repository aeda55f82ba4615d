/*
 * Holds one CallController and a variant number chosen at construction. On invoke it passes the
 * controller to one of six call-overlay routines: accept, decline, hang up, or toggle mute, video
 * or camera.
 */
package ru.renrolor.app.ui.screens;

import ru.renrolor.app.calls.CallController;

import w4.a_2;

public final /* synthetic */ class CallControllerAction implements a_2 {
    public final /* synthetic */ CallController first;
    public final /* synthetic */ int variant;
    public /* synthetic */ CallControllerAction(CallController callController, int variant) {
        this.variant = variant;
        this.first = callController;
    }
    @Override
    public final Object invoke() {
        // Variants 0 to 4 pick fixed actions. Any other number, for example 7 or -1, lands on
        // switchCamera.
        switch (this.variant) {
            case 0: return CallOverlayKt.acceptCall(first);
            case 1: return CallOverlayKt.declineCall(first);
            case 2: return CallOverlayKt.hangUp(first);
            case 3: return CallOverlayKt.toggleMute(first);
            case 4: return CallOverlayKt.toggleVideo(first);
            default: return CallOverlayKt.switchCamera(first);
        }
    }
}
