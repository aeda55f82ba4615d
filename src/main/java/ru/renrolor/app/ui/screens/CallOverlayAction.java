/*
 * Carries one untyped target and a variant number, and on invoke passes its single argument with
 * that target to a speaker, user-search or focus routine. The variant decides which types the
 * target and the argument are cast to.
 */
package ru.renrolor.app.ui.screens;

import D0.V0_2;

import ru.renrolor.app.calls.CallController;
import ru.renrolor.app.chat.ChatListViewModel;

import w4.k_2;

public final /* synthetic */ class CallOverlayAction implements k_2 {
    public final /* synthetic */ Object first;
    public final /* synthetic */ int variant;
    public /* synthetic */ CallOverlayAction(int variant, Object target) {
        this.variant = variant;
        this.first = target;
    }
    @Override
    public final Object invoke(Object obj) {
        // The target and argument must match the variant: 0 expects a CallController and a
        // Boolean, 1 a ChatListViewModel and a String. A mismatch throws ClassCastException at the
        // cast, not at construction.
        switch (this.variant) {
            case 0:
                // Unboxing means a null argument throws NullPointerException here and never
                // reaches setSpeakerEnabled.
                boolean booleanValue = ((Boolean) obj).booleanValue();
                return CallOverlayKt.setSpeakerEnabled((CallController) first, booleanValue);
            case 1: return ChatListScreenKt.searchUsers((ChatListViewModel) first, (String) obj);
            default: return ChatScreenKt.onFocusChanged((V0_2) first, (j0.q_2) obj);
        }
    }
}
