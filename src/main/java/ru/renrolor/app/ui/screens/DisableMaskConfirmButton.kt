/*
 * Supplies the content of the confirm button in the disable-mask flow: on click it reads the PIN
 * held in disablePin and passes it to viewModel.disableMask. Unlike DisableMaskDismissButton, this
 * callback neither resets disablePin nor changes showDisableMask.
 */
package ru.renrolor.app.ui.screens

import P.J0_2
import S.a0_2
import S.l_2
import S.m_2
import S.q_2
import ru.renrolor.app.chat.ChatViewModel

class DisableMaskConfirmButton(
    private val viewModel: ChatViewModel,
    private val disablePin: a0_2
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
        composerImpl.W(-508757239)
        val changed = composerImpl.h(viewModel)
        var onClick: Any? = composerImpl.M()
        // The callback is rebuilt only when h(viewModel) reports a change or M() returns l_2.a;
        // because the PIN is read at click time, later edits are still submitted.
        if (changed || onClick == l_2.a) {
            onClick = {
                val pin = ChatScreenKt.getDisablePin(disablePin)
                viewModel.disableMask(pin)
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
            `ComposableSingletons$ChatScreenKt`.INSTANCE.getDisableMaskConfirmContent(),
            composerImpl,
            805306368,
            510
        )
    }
}
