/*
 * A no-argument callback that pairs a string with a one-argument callback and passes both to one
 * of five screen handlers by kind. Kind 0 goes to ChatScreenKt.selectOption, and kinds 1 to 4 go
 * to handlers in SettingsScreenKt.
 */
package ru.renrolor.app.ui.screens;

import w4.a_2;
import w4.k_2;

public final class ChatScreenThunk2 implements a_2 {
    public final int kind;
    public final k_2 callback;
    public final String message;

    /**
     * The constructor order is kind, message, callback.
     */
    public ChatScreenThunk2(int kind, String message, k_2 callback) {
        this.kind = kind;
        this.callback = callback;
        this.message = message;
    }

    @Override
    public final Object invoke() {
        // Kind 4 and any unlisted value, including negatives, run invokeCheck.
        switch (this.kind) {
            case 0: {
                k_2 callback = this.callback;
                return ChatScreenKt.selectOption(this.message, callback);
            }
            case 1: {
                k_2 callback = this.callback;
                return SettingsScreenKt.selectValue(this.message, callback);
            }
            case 2: {
                k_2 anyP = this.callback;
                return SettingsScreenKt.invokePeerChanged(this.message, anyP);
            }
            case 3: {
                k_2 callback = this.callback;
                return SettingsScreenKt.onAppearanceSelected(this.message, callback);
            }
            default: {
                k_2 callback = this.callback;
                return SettingsScreenKt.invokeCheck(this.message, callback);
            }
        }
    }
}
