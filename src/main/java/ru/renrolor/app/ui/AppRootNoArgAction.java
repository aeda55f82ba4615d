/*
 * Binds a no-argument callback to the captured I_2 value. Mode 0 calls onBack, mode 1 calls
 * onClose, and any other mode calls onDismiss, each from its own AppRoot helper.
 */
package ru.renrolor.app.ui;

import H1.I_2;

import kotlin.jvm.functions.Function0;

public final class AppRootNoArgAction implements Function0 {
    public final int mode;
    public final I_2 scope;

    public AppRootNoArgAction(I_2 scope, int mode) {
        this.mode = mode;
        this.scope = scope;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
                return AppRootKt$AppRoot$2$1$1$2.onBack(scope);
            case 1:
                return AppRootKt$AppRoot$2$1$1$3.onClose(scope);
            default:
                return AppRootKt$AppRoot$2$1$1$6.onDismiss(scope);
        }
    }
}
