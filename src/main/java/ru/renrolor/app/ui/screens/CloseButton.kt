/*
 * Lambda over a scope, a composer and a change mask that hands the fixed label "Закрыть" (Close)
 * to g1_2.b whenever it does not return early.
 */
package ru.renrolor.app.ui.screens

import P.g1_2
import S.m_2
import S.q_2
import y.W_2

internal object CloseButton : Function3<W_2, m_2?, Int, Unit> {
    override fun invoke(scope: W_2, composer: m_2?, changed: Int) {
        // Skip when the inputs are unchanged and the composer allows skipping
        if ((changed and 0x11) == 16) {
            // The cast throws if composer is null or not a q_2, but it runs only after the mask
            // test has passed.
            val composerImpl = composer as q_2
            if (composerImpl.D()) {
                composerImpl.R()
                return
            }
        }
        g1_2.b(
            "Закрыть", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
            composer, 6, 0, 131070
        )
    }
}
