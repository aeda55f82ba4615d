package ru.renrolor.app.update;

public final class UpdatePromptThunk implements w4.a_2 {
    public final int kind;

    public UpdatePromptThunk(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // Kind selects one of three no-argument callbacks. Any value above 1 yields
        // ignoreProgress.
        switch (this.kind) {
            case 0:
                return ComposableSingletons$UpdatePromptHostKt$5.ignoreDismiss();
            case 1:
                return UpdatePromptHostKt.ignoreSkip();
            default:
                return UpdatePromptHostKt.ignoreProgress();
        }
    }
}
