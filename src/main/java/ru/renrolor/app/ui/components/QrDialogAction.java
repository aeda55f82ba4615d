/*
 * Holds a no-argument action for the QR dialog, with the mode set by the constructor overload. The
 * Bitmap constructor sets mode 0, which shares the bitmap through shareQrCode with the String
 * extra; the constructor taking two g_2 values sets mode 1, which launches the scan or requests
 * permission.
 */
package ru.renrolor.app.ui.components;

import android.content.Context;
import android.graphics.Bitmap;

import d.g_2;

import kotlin.jvm.functions.Function0;

public final class QrDialogAction implements Function0 {
    public final int mode;
    public final Context context;
    /**
     * payload and extra are typed Object because each mode stores different types in them, and
     * invoke casts them back according to the mode.
     */
    public final Object payload;
    public final Object extra;

    public QrDialogAction(Context context, g_2 payload, g_2 extra) {
        mode = 1;
        this.context = context;
        this.payload = payload;
        this.extra = extra;
    }

    public QrDialogAction(Bitmap payload, Context context, String extra) {
        mode = 0;
        this.payload = payload;
        this.context = context;
        this.extra = extra;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0: {
                String extra = (String) this.extra;
                return QrComponentsKt$MyQrDialog$1.shareQrCode((Bitmap) payload, context, extra);
            }
            default: {
                g_2 extra = (g_2) this.extra;
                return QrComponentsKt.launchScanOrRequestPermission(context, (g_2) payload, extra);
            }
        }
    }
}
