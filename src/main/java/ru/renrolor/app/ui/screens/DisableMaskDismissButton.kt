/*
 * Supplies the content of the dismiss button in the disable-mask flow. Its click sets
 * showDisableMask to false, resets disablePin to an empty string so DisableMaskDialogBody
 * afterwards hands an empty value to the keyboard, and then calls viewModel.clearFeedback.
 */
package ru.renrolor.app.ui.screens

import P.J0_2
import S.a0_2
import S.l_2
import S.m_2
import S.q_2
import ru.renrolor.app.chat.ChatViewModel

class DisableMaskDismissButton(
    private val viewModel: ChatViewModel,
    private val showDisableMask: a0_2,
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
        composerImpl.W(-508752675)
        val changed = composerImpl.h(viewModel)
        var onClick: Any? = composerImpl.M()
        // Only a change in viewModel, as reported by h, or the l_2.a marker rebuilds the callback;
        // showDisableMask and disablePin stay as they were captured when it was built.
        if (changed || onClick == l_2.a) {
            onClick = {
                ChatScreenKt.setShowDisableMask(showDisableMask, false)
                ChatScreenKt.setDisablePin(disablePin, "")
                viewModel.clearFeedback()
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
            `ComposableSingletons$ChatScreenKt`.INSTANCE.getDisableMaskDismissContent(),
            composerImpl,
            805306368,
            510
        )
    }
}
