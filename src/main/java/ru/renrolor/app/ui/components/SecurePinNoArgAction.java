package ru.renrolor.app.ui.components;

import kotlin.Unit;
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
        // Both branches hand the captured action a new PIN, as the keyboard's keys do: the text
        // less its last digit (nothing when it is empty), or an empty one.
        switch (mode) {
            case 0:
                if (!text.isEmpty()) this.action.invoke(text.substring(0, text.length() - 1));
                return Unit.INSTANCE;
            default: {
                action.invoke("");
                return Unit.INSTANCE;
            }
        }
    }
}
