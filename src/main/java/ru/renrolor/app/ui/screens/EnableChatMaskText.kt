/*
 * Draws the caption "Включить маску чата" (enable chat mask) through g1_2.b; ChatScreenSingletons
 * wraps it as lambda17.
 */
package ru.renrolor.app.ui.screens

import P.g1_2
import S.m_2
import S.q_2
import w4.n_2

internal object EnableChatMaskText : n_2<m_2, Int, Unit> {
    override fun invoke(composer: m_2, changed: Int) {
        // Skip when the inputs are unchanged and the composer allows skipping
        if ((changed and 3) == 2) {
            // On this path composer must be a q_2, otherwise the cast throws ClassCastException.
            val composerImpl = composer as q_2
            if (composerImpl.D()) {
                composerImpl.R()
                return
            }
        }

        g1_2.b(
            "Включить маску чата",
            null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
            composer, 6, 0, 131070
        )
    }
}
