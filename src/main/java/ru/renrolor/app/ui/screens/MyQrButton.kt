/*
 * Shows "Мой QR" (my QR) through g1_2.b after the usual guard on changed and D().
 */
package ru.renrolor.app.ui.screens

import P.g1_2
import S.m_2
import S.q_2
import a.a_2
import y.W_2

internal object MyQrButton : Function3<W_2, m_2, Int, Unit> {
  override fun invoke(buttonScope: W_2, composer: m_2, changed: Int) {
    // Skip recomposition when nothing changed
    if ((changed and 0x11) == 16) {
      val composerImpl = composer as q_2
      if (composerImpl.D()) {
        composerImpl.R()
        return
      }
    }
    // Unlike the plain labels, this passes a_2.B(14) as the fourth argument and 2 and 1 in later
    // int slots, with flags 3078, 3504 and 116726.
    g1_2.b("Мой QR", null, 0L, a_2.B(14), null, null, null, 0L, null, null, 0L, 2, false, 1, 0, null, null, composer, 3078, 3504, 116726)
  }
}
