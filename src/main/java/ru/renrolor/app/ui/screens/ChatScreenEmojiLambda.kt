/*
 * Builds the content of one reaction tile: a single emitted node that holds the captured emoji
 * string, passed as the first argument to g1_2.b. ChatScreenMessageItemLambda creates one instance
 * per entry of ReactionEmojis.ALL and hands it to a0.f_2.b, so each invocation draws exactly one
 * emoji.
 */
package ru.renrolor.app.ui.screens

import P.g1_2
import S.m_2
import S.q_2
import m.E0

class ChatScreenEmojiLambda(
    private val emoji: String
) : Function2<m_2, Int, Unit> {
    override fun invoke(composer: m_2, i1: Int) {
        // Skip when the group can be reused unchanged
        if ((i1 and 3) == 2) {
            // D() is consulted only when the two low bits of i1 equal 2; for example i1 = 6 gives
            // 2 and is checked, while i1 = 7 gives 3 and falls through.
            val composerImpl = composer as q_2
            if (composerImpl.D()) {
                composerImpl.R()
                return
            }
        }
        val alignment = e0.b_2.j
        val fillModifier = androidx.compose.foundation.layout.c_2.b
        val measurePolicy = y.o_2.e(alignment, false)
        val composerImpl = composer as q_2
        val compositeKeyHash = composerImpl.P
        val localMap = composerImpl.m()
        val materialized = e0.a_2.d(composer, fillModifier)
        val constructor = C0.i_2.b
        // Emit the centered box node
        composerImpl.a0()
        if (composerImpl.O) {
            composerImpl.l(constructor)
        } else {
            composerImpl.j0()
        }
        S.d_2.U(composer, measurePolicy, C0.i_2.e)
        S.d_2.U(composer, localMap, C0.i_2.d)
        val setCompositeKeyHash = C0.i_2.f
        if (composerImpl.O || composerImpl.M() != compositeKeyHash) {
            E0.i(compositeKeyHash, composerImpl, compositeKeyHash, setCompositeKeyHash)
        }
        S.d_2.U(composer, materialized, C0.i_2.c)
        g1_2.b(
            emoji,
            null, 0L, a.a_2.B(20), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
            composer, 3072, 0, 131062
        )
        // This q(true) matches the a0() above, so every path that reaches a0() also reaches this
        // call.
        composerImpl.q(true)
    }
}
