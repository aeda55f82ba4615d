/*
 * Passes the Cancel label to g1_2.b as one shared instance of (W_2, m_2, Int) -> Unit, using the
 * same 17/16 test on changed as the chat list lambdas; scope is not read.
 */
package ru.renrolor.app.ui.screens

import P.g1_2
import S.m_2
import S.q_2
import y.W_2

internal object ChatScreenSingleton1 : (W_2, m_2, Int) -> Unit {
    override operator fun invoke(scope: W_2, composer: m_2, changed: Int) {
        // Skip when inputs are unchanged and the composer allows skipping
        if ((changed and 17) != 16 || !(composer as q_2).D()) {
            g1_2.b(
                    "Отмена", null, 0L,
                    0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 6, 0, 131070
            )
        } else {
            (composer as q_2).R()
        }
    }
}
