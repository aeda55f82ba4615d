/*
 * Serves two QR-related callbacks, and the constructor that runs sets the mode, so it is never
 * passed in. The Context-first constructor gives mode 0, which forwards a v_2 scan result and the
 * Function1 callback to onScanResult; the g_2-first one gives mode 1, which forwards a Boolean
 * permission result to onCameraPermissionResult.
 */
package ru.renrolor.app.ui.components;

import R3.v_2;

import android.content.Context;

import d.g_2;

import kotlin.jvm.functions.Function1;

public final class QrComponentAction implements Function1 {
    public final int mode;
    public final Context context;
    public final Object callback;

    public QrComponentAction(Context context, Function1 callback) {
        mode = 0;
        this.context = context;
        this.callback = callback;
    }

    public QrComponentAction(g_2 callback, Context context) {
        mode = 1;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final Object invoke(Object o) {
        switch (mode) {
            case 0: {
                v_2 result = (v_2) o;
                return QrComponentsKt.onScanResult(context, (Function1) callback, result);
            }
            default: {
                // Unboxing a null Boolean here throws NullPointerException.
                boolean booleanValue = (Boolean) o;
                return QrComponentsKt.onCameraPermissionResult((g_2) callback, context, booleanValue);
            }
        }
    }
}
