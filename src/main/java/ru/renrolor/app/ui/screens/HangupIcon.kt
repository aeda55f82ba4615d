/*
 * Passes d_2.f0(), the label "Завершить" (end) and r_2.c to d0_2.a, using the same image source as
 * RejectIcon.
 */
package ru.renrolor.app.ui.screens

import P.d0_2
import S.m_2
import S.q_2
import f6.d_2
import l0.r_2

internal object HangupIcon : Function2<m_2, Int, Unit> {
  override fun invoke(composer: m_2, changed: Int) {
    // Skip recomposition when nothing changed
    if ((changed and 3) == 2) {
      val composerImpl = composer as q_2
      if (composerImpl.D()) {
        composerImpl.R()
        return
      }
    }
    d0_2.a(d_2.f0(), "Завершить", null, r_2.c, composer, 3120, 4)
  }
}
