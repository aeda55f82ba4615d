/*
 * Adapts a one-argument callback onto AuthViewModel. The String it receives goes to the unlock
 * handler when mode is 0, and to the login handler for any other mode.
 */
package ru.renrolor.app.auth;

import kotlin.jvm.functions.Function1;

public final class AuthLoginAction implements Function1 {
    public final int mode;
    public final AuthViewModel model;

    public AuthLoginAction(AuthViewModel model, int mode) {
        this.mode = mode;
        this.model = model;
    }

    @Override
    public final Object invoke(Object o) {
        String input = (String) o;
        switch (mode) {
            case 0:
                return AuthViewModel$unlockAndLogin$1.onUnlockInput(model, input);
            default:
                return AuthViewModel.onLoginInput(model, input);
        }
    }
}
