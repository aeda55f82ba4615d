package ru.renrolor.app.update;

import kotlinx.serialization.json.JsonBuilder;

import w4.k_2;

public final class UpdateCheckThunk implements k_2 {
    public final int kind;

    public UpdateCheckThunk(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kind 0 takes an Integer, kind 1 a JsonBuilder, and anything else a single Byte for
        // toHex. A mismatched argument throws ClassCastException.
        switch (this.kind) {
            case 0:
                return AppUpdateChecker.onProgress((Integer) obj);
            case 1:
                JsonBuilder jsonBuilder = (JsonBuilder) obj;
                return AppUpdateChecker.configureJson(jsonBuilder);
            default:
                return AppUpdateChecker.Companion.toHex((Byte) obj);
        }
    }
}
