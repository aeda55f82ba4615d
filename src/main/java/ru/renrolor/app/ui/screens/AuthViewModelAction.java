/*
 * Bundles an AuthViewModel and an a0_2 value with a variant number, so that one later invoke call
 * runs either the sign-in or the register routine on them.
 */
package ru.renrolor.app.ui.screens;

import S.a0_2;

import ru.renrolor.app.auth.AuthViewModel;

import w4.a_2;

public final /* synthetic */ class AuthViewModelAction implements a_2 {
    public final /* synthetic */ AuthViewModel first;
    public final /* synthetic */ a0_2 second;
    public final /* synthetic */ int variant;
    public /* synthetic */ AuthViewModelAction(AuthViewModel authViewModel, a0_2 state, int variant) {
        this.variant = variant;
        this.first = authViewModel;
        this.second = state;
    }
    @Override
    public final Object invoke() {
        // Variant 0 signs in. Every other value, negative ones included, falls through to
        // register, so a new variant needs its own case before default.
        switch (this.variant) {
            case 0: return AuthScreenKt$AuthScreen$4$1$1.signIn(first, second);
            default: return AuthScreenKt$AuthScreen$4$1$1.register(first, second);
        }
    }
}
