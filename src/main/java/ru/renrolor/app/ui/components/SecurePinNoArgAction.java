package ru.renrolor.app.ui.components;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The two constructors differ only in parameter order, which selects the mode: text first removes
 * the last digit, action first clears the PIN.
 */
public final class SecurePinNoArgAction implements Function0 {
    public final int mode;
    public final Function1 action;
    public final String text;

    public SecurePinNoArgAction(String text, Function1 action) {
        mode = 0;
        this.text = text;
        this.action = action;
    }

    public SecurePinNoArgAction(Function1 action, String text) {
        mode = 1;
        this.action = action;
        this.text = text;
    }

    @Override
    public final Object invoke() {
        // Both branches pass the same captured text and action; only the keyboard handler differs.
        switch (mode) {
            case 0:
                return SecurePinKeyboardKt.removeLastDigit(text, this.action);
            default: {
                Function1 action = this.action;
                return SecurePinKeyboardKt.clearPin(text, action);
            }
        }
    }
}
