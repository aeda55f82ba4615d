/*
 * Stores an int and a variant. When invoked with two arguments, it passes that int, the m_2
 * argument and the unboxed Integer to either the call-overlay or the incoming-call recompose
 * routine.
 */
package ru.renrolor.app.ui.screens;

import S.m_2;

import w4.n_2;

public final /* synthetic */ class CallOverlayIntBinder implements n_2 {
    public final /* synthetic */ int first;
    public final /* synthetic */ int variant;
    public /* synthetic */ CallOverlayIntBinder(int flags, int variant) {
        this.variant = variant;
        this.first = flags;
    }
    @Override
    public final Object invoke(Object composer, Object changed) {
        // Any variant other than 0 selects recomposeIncomingCall. The second argument must be a
        // non-null Integer, or unboxing fails.
        switch (this.variant) {
            case 0: return CallOverlayKt.recomposeCallOverlay(first, (m_2) composer, ((Integer) changed).intValue());
            default: return CallOverlayKt.recomposeIncomingCall(first, (m_2) composer, ((Integer) changed).intValue());
        }
    }
}
