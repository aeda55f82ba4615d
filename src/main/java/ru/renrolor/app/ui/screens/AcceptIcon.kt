/*
 * Passes l_2.y(), the label "Ответить" (answer) and r_2.c to d0_2.a with fixed int arguments,
 * unless the guard on changed and the composer returns first.
 */
package ru.renrolor.app.ui.screens

import P.d0_2
import S.m_2
import S.q_2
import f6.l_2
import l0.r_2

internal object AcceptIcon : Function2<m_2, Int, Unit> {
  override fun invoke(composer: m_2, changed: Int) {
    // Skip recomposition when nothing changed
    if ((changed and 3) == 2) {
      val composerImpl = composer as q_2
      if (composerImpl.D()) {
        composerImpl.R()
        return
      }
    }
    d0_2.a(l_2.y(), "Ответить", null, r_2.c, composer, 3120, 4)
  }
}
