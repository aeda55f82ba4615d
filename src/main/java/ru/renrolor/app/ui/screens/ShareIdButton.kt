/*
 * Draws the caption "Поделиться ID" (share ID) through g1_2.b, passing composer with null, zero or
 * false in the other slots.
 */
package ru.renrolor.app.ui.screens

import P.g1_2
import S.m_2
import S.q_2
import w4.o_2
import y.W_2

internal object ShareIdButton : o_2<W_2, m_2, Int, Unit> {
    override fun invoke(buttonScope: W_2, composer: m_2, changed: Int) {
        // Skip when the inputs are unchanged and the composer allows skipping
        if ((changed and 0x11) == 16) {
            val composerImpl = composer as q_2
            if (composerImpl.D()) {
                composerImpl.R()
                return
            }
        }

        g1_2.b(
            "Поделиться ID",
            null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
            composer, 6, 0, 131070
        )
    }
}
