/*
 * Shows "Коды разные — сбросить звонок" (the codes differ — drop the call) through g1_2.b as a
 * W_2-scoped function inside ComposableSingletonsCallOverlay.
 */
package ru.renrolor.app.ui.screens

import P.g1_2
import S.m_2
import S.q_2
import l0.G_2
import y.W_2

internal object SafetyMismatchButton : Function3<W_2, m_2, Int, Unit> {
  override fun invoke(buttonScope: W_2, composer: m_2, changed: Int) {
    // Skip recomposition when nothing changed
    if ((changed and 0x11) == 16) {
      val composerImpl = composer as q_2
      if (composerImpl.D()) {
        composerImpl.R()
        return
      }
    }
    // Passes G_2.d(4294937216L) as the third argument where most labels here pass 0L; the flags
    // 390 and 131066 match CallCloseButton.
    g1_2.b("Коды разные — сбросить звонок", null, G_2.d(4294937216L), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 390, 0, 131066)
  }
}
