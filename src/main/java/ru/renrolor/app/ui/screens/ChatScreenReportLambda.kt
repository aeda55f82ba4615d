/*
 * Supplies the content of the report-submit button. On click it reads the current reason and
 * details through ChatScreenKt getters, passes them to viewModel.submitReport, and then sets
 * showReport to false.
 */
package ru.renrolor.app.ui.screens

import P.J0_2
import S.a0_2
import S.l_2
import S.m_2
import S.q_2
import ru.renrolor.app.chat.ChatViewModel

class ChatScreenReportLambda(
    private val viewModel: ChatViewModel,
    private val reportReason: a0_2,
    private val reportDetails: a0_2,
    private val showReport: a0_2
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
        composerImpl.W(-508646952)
        val changed = composerImpl.h(viewModel)
        var onClick: Any? = composerImpl.M()
        // Only a change reported by h(viewModel), or the l_2.a marker from M(), rebuilds the
        // callback; the three a0_2 holders are not checked and stay as captured.
        if (changed || onClick == l_2.a) {
            onClick = {
                viewModel.submitReport(
                    ChatScreenKt.getReportReason(reportReason),
                    ChatScreenKt.getReportDetails(reportDetails)
                )
                ChatScreenKt.setShowReport(showReport, false)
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
            `ComposableSingletons$ChatScreenKt`.INSTANCE.getReportSubmitContent(),
            composerImpl,
            805306368,
            510
        )
    }
}
