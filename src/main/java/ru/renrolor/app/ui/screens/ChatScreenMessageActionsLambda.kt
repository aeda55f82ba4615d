/*
 * Supplies the content of one button whose click calls
 * ChatScreenKt.setMessageActions(messageActions, null), clearing that holder. The button's inner
 * content comes from the shared ComposableSingletons$ChatScreenKt instance.
 */
package ru.renrolor.app.ui.screens

import P.J0_2
import S.a0_2
import S.l_2
import S.m_2
import S.q_2

class ChatScreenMessageActionsLambda(
    private val messageActions: a0_2
) : Function2<m_2, Int, Unit> {
    override fun invoke(composer: m_2, i: Int) {
        // Skip when the group can be reused unchanged
        if ((i and 3) == 2) {
            val composerImpl = composer as q_2
            if (composerImpl.D()) {
                composerImpl.R()
                return
            }
        }
        val composerImpl = composer as q_2
        composerImpl.W(1355007690)
        var onClick: Any? = composerImpl.M()
        // The callback is built and stored through g0 only when M() returns the l_2.a marker; with
        // no change check, a lambda stored earlier is reused, along with the messageActions it
        // captured then.
        if (onClick == l_2.a) {
            onClick = {
                ChatScreenKt.setMessageActions(messageActions, null)
            }
            composerImpl.g0(onClick)
        }
        composerImpl.q(false)
        J0_2.h(
            onClick as () -> Unit,
            null,
            false,
            null,
            null,
            null,
            null,
            null,
            null,
            `ComposableSingletons$ChatScreenKt`.INSTANCE.getMessageActionsCloseContent(),
            composerImpl,
            805306374,
            510
        )
    }
}
