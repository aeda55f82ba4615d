package ru.renrolor.app.ui.screens

import P.d0_2
import S.m_2
import S.q_2
import u0.c_2

internal object BackIcon : Function2<m_2?, Int, Unit> {
    override fun invoke(composer: m_2?, changed: Int) {
        // Skip when the inputs are unchanged and the composer allows skipping
        if ((changed and 3) == 2) {
            // Reached only when bit 0x2 is set and bit 0x1 clear, e.g. changed 2 or 6.
            val composerImpl = composer as q_2
            if (composerImpl.D()) {
                composerImpl.R()
                return
            }
        }
        d0_2.a(c_2.r(), "Back", null, 0L, composer, 48, 12)
    }
}
