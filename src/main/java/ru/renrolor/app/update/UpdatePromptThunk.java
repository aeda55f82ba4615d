package ru.renrolor.app.update;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class UpdatePromptThunk implements Function0 {
    public final int kind;

    public UpdatePromptThunk(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // Kind selects one of three no-argument callbacks of the prompt, each of which does
        // nothing. Any value above 1 is the progress dialog's.
        switch (this.kind) {
            case 0:
                return Unit.INSTANCE;
            case 1:
                return Unit.INSTANCE;
            default:
                return Unit.INSTANCE;
        }
    }
}
