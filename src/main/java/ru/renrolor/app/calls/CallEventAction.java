/*
 * Routes one call event payload to one of four CallController handlers, chosen by the mode fixed
 * at construction: 0 for incoming, 1 for accepted, 2 for signal, and any other value for ended.
 */
package ru.renrolor.app.calls;

import kotlin.jvm.functions.Function1;

public final class CallEventAction implements Function1 {
    public final int mode;
    public final CallController controller;

    public CallEventAction(CallController controller, int mode) {
        this.mode = mode;
        this.controller = controller;
    }

    @Override
    public final Object invoke(Object o) {
        // Each branch casts the argument to its own payload type, so passing a CallSignalPayload
        // to a mode-0 instance throws ClassCastException.
        switch (mode) {
            case 0:
                return CallController.onIncoming(controller, (IncomingCallPayload) o);
            case 1:
                return CallController.onAccepted(controller, (CallAcceptedPayload) o);
            case 2:
                return CallController.onSignal(controller, (CallSignalPayload) o);
            default:
                return CallController.onEnded(controller, (CallEndedPayload) o);
        }
    }
}
