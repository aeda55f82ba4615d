/*
 * Binds the current text, the flags and an onInput callback into a one-argument key handler for
 * the secure PIN keyboard. The String argument goes to onDigitEntered for mode 0, onPinKeyEntered
 * for 1, onSymbolEntered for 2 and onKeyEntered for any other mode, and each handler receives the
 * captured values unchanged.
 */
package ru.renrolor.app.ui.components;

import kotlin.jvm.functions.Function1;

public final class SecurePinAction implements Function1 {
    public final int mode;
    public final String text;
    public final int flags;
    public final Function1 onInput;

    public SecurePinAction(String text, int flags, Function1 onInput, int mode) {
        this.mode = mode;
        this.text = text;
        this.flags = flags;
        this.onInput = onInput;
    }

    @Override
    public final Object invoke(Object o) {
        String input = (String) o;
        switch (mode) {
            case 0:
                return SecurePinKeyboardKt.onDigitEntered(text, flags, onInput, input);
            case 1:
                return SecurePinKeyboardKt.onPinKeyEntered(text, flags, onInput, input);
            case 2:
                return SecurePinKeyboardKt.onSymbolEntered(text, flags, onInput, input);
            default:
                return SecurePinKeyboardKt.onKeyEntered(text, flags, onInput, input);
        }
    }
}
