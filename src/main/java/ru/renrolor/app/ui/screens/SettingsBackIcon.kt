/*
 * Calls d0_2.a with the value of c_2.r() and the string "Назад" (back) instead of drawing text
 * through g1_2.b.
 */
package ru.renrolor.app.ui.screens

import P.d0_2
import S.m_2
import S.q_2
import u0.c_2
import w4.n_2

internal object SettingsBackIcon : n_2<m_2, Int, Unit> {
    override fun invoke(composer: m_2, changed: Int) {
        // Skip when the inputs are unchanged and the composer allows skipping
        if ((changed and 3) == 2) {
            val composerImpl = composer as q_2
            if (composerImpl.D()) {
                composerImpl.R()
                return
            }
        }

        d0_2.a(
            c_2.r(),
            "Назад",
            null,
            0L,
            composer, 48, 12
        )
    }
}
