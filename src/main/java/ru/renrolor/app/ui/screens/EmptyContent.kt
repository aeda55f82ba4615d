/*
 * Shows nothing: whether or not the guard calls R(), the function ends without any further call.
 */
package ru.renrolor.app.ui.screens

import S.m_2
import S.q_2

internal object EmptyContent : Function2<m_2, Int, Unit> {
  override fun invoke(composer: m_2, changed: Int) {
    // Skip recomposition when nothing changed
    if ((changed and 3) == 2) {
      val composerImpl = composer as q_2
      if (composerImpl.D()) {
        composerImpl.R()
      }
    }
  }
}
