/*
 * A one-argument function whose kind picks one of three AppUpdateChecker helpers. Kind 0 passes an
 * Integer to onProgress, kind 1 a JsonBuilder to configureJson, and any other kind a Byte to
 * Companion.toHex.
 */
package ru.renrolor.app.update;

import kotlin.jvm.functions.Function1;

import kotlinx.serialization.json.JsonBuilder;

public final class UpdateCheckThunk implements Function1 {
    public final int kind;

    public UpdateCheckThunk(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // If the argument's type does not match the kind, the cast throws
                // ClassCastException.
                return AppUpdateChecker.onProgress((Integer) obj);
            case 1:
                return AppUpdateChecker.configureJson((JsonBuilder) obj);
            default:
                return AppUpdateChecker.Companion.toHex((Byte) obj);
        }
    }
}
