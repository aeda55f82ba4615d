package ru.renrolor.app.ui;

import H1.M;
import H1.V_2;

import kotlin.jvm.functions.Function1;

/**
 * Stateless apart from mode, so one instance per mode can be shared freely.
 */
public final class UiGraphAction implements Function1 {
    public final int mode;

    public UiGraphAction(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object o) {
        switch (mode) {
            case 0:
                return AppRootKt$AppRoot$2$1$1$1$1$1$1.applyPopUpTo((V_2) o);
            case 1:
                return AppRootKt$AppRoot$2$1$1$1$1$1$1.applyNavOptions((M) o);
            case 2:
                return AppRootKt$AppRoot$2$1$1$3.applyNavOptions((M) o);
            case 3:
                return AppRootKt$AppRoot$2$1$1$3.applyPopUpTo((V_2) o);
            case 4:
                return AppRootKt.applyRootNavOptions((M) o);
            // Any mode above 4 expects a Byte argument, unlike the navigation modes, which take
            // option builders: the byte as two hex digits, as bootstrapAfterUnlock writes them.
            default:
                return String.format("%02x", (Byte) o);
        }
    }
}
