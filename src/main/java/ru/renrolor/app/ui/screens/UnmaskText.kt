/*
 * Lambda taking a composer and a change mask that passes the fixed label "Снять маску" (Remove
 * mask) to g1_2.b unless it returns early.
 */
package ru.renrolor.app.ui.screens

import P.g1_2
import S.m_2
import S.q_2

internal object UnmaskText : Function2<m_2?, Int, Unit> {
    override fun invoke(composer: m_2?, changed: Int) {
        // Skip when the inputs are unchanged and the composer allows skipping
        if ((changed and 3) == 2) {
            val composerImpl = composer as q_2
            if (composerImpl.D()) {
                composerImpl.R()
                return
            }
        }
        g1_2.b(
            "Снять маску", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
            composer, 6, 0, 131070
        )
    }
}
