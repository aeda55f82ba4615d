/*
 * Shows the "Закрыть" (close) label through g1_2.b as a three-argument function taking a W_2
 * scope, after the same early-return guard as the other buttons here.
 */
package ru.renrolor.app.ui.screens

import P.g1_2
import S.m_2
import S.q_2
import l0.r_2
import y.W_2

internal object CallCloseButton : Function3<W_2, m_2, Int, Unit> {
  override fun invoke(buttonScope: W_2, composer: m_2, changed: Int) {
    // Skip recomposition when nothing changed
    if ((changed and 0x11) == 16) {
      val composerImpl = composer as q_2
      if (composerImpl.D()) {
        composerImpl.R()
        return
      }
    }
    val ignored = r_2.h
    // Unlike the plain labels, this passes r_2.c as the third argument, and its int flags are 390
    // and 131066 instead of 6 and 131070.
    g1_2.b("Закрыть", null, r_2.c, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 390, 0, 131066)
  }
}
