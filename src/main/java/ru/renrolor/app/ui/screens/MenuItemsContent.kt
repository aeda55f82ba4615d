/*
 * Builds the chat's overflow menu entries from three inputs: isSavedMessages, locked and
 * uiState.value.maskEnabled. A report entry appears only when the chat is neither saved messages
 * nor locked, and exactly one mask entry always follows it, a disable entry when maskEnabled is
 * true and an enable entry otherwise. Each entry's click handler calls one companion function,
 * which first passes menuOpen and false to ChatScreen$lambda$7 and then prepares the MutableState
 * values of the dialog that the entry leads to. The handlers change those shared states through
 * ChatScreenKt functions and never touch uiState, which is only read here.
 */
package ru.renrolor.app.ui.screens

import P.o_2
import S.Composer
import S.ComposerImpl
import S.MutableState
import S.State
import S.l_2
import ru.renrolor.app.chat.ChatUiState
import ru.renrolor.app.chat.ChatViewModel
import w4.Function3
import y.y_2

// Items of the chat's overflow menu.
private class MenuItemsContent(
    private val isSavedMessages: Boolean,
    private val locked: Boolean,
    private val viewModel: ChatViewModel,
    private val uiState: State<ChatUiState>,
    private val menuOpen: MutableState<Boolean>,
    private val showReport: MutableState<Boolean>,
    private val reportReason: MutableState<String>,
    private val reportDetails: MutableState<String>,
    private val showDisableMask: MutableState<Boolean>,
    private val showEnableMask: MutableState<Boolean>,
    private val enableStep: MutableState<Int>,
    private val enablePin: MutableState<String>,
    private val enablePinConfirm: MutableState<String>
) : Function3<y_2, Composer, Int, Unit> {
    override fun invoke(scope: y_2, composer: Composer, changed: Int) {
        val impl = composer as ComposerImpl
        // Masking with 0x11 keeps bits 0 and 4, and the early exit is tried only when the result
        // is 16; for example, changed = 0x10 qualifies, while 0x11 gives 17 and does not.
        if ((changed and 0x11) == 16) {
            if (impl.D()) {
                impl.R()
                return
            }
        }
        impl.W(-1327563122)
        // With isSavedMessages = false and locked = true the report entry is skipped, and so is
        // the handler setup inside it.
        if (!isSavedMessages && !locked) {
            val text = `ComposableSingletons$ChatScreenKt`.INSTANCE.`getLambda_15$app_release`()
            impl.W(-1327558750)
            val viewModelChanged = impl.h(viewModel)
            var onClick: Any? = impl.M()
            // The report handler captures viewModel, so it is rebuilt when impl.h(viewModel)
            // reports a change or impl.M() returns l_2.a; otherwise the stored one is reused.
            if (viewModelChanged || onClick === l_2.a) {
                onClick = { reportSpam(viewModel, menuOpen, showReport, reportReason, reportDetails) }
                impl.g0(onClick)
            }
            impl.q(false)
            o_2.b(text, onClick as () -> Unit, null, null, null, false, null, null, null, impl, 6, 508)
        }
        impl.q(false)
        // Disabling the mask is unavailable while locked
        if (uiState.value.maskEnabled) {
            impl.W(1795639485)
            val text = `ComposableSingletons$ChatScreenKt`.INSTANCE.`getLambda_16$app_release`()
            impl.W(-1327546029)
            // The infix or does not short-circuit, so impl.g(locked) and impl.h(viewModel) are
            // both called on every pass, and a change in either value rebuilds the handler, which
            // captures both.
            val inputsChanged = impl.g(locked) or impl.h(viewModel)
            var onClick: Any? = impl.M()
            if (inputsChanged || onClick === l_2.a) {
                onClick = { disableMask(locked, viewModel, menuOpen, showDisableMask) }
                impl.g0(onClick)
            }
            impl.q(false)
            o_2.b(text, onClick as () -> Unit, null, null, null, !locked, null, null, null, impl, 6, 476)
            impl.q(false)
        } else {
            impl.W(1796016941)
            val text = `ComposableSingletons$ChatScreenKt`.INSTANCE.`getLambda_17$app_release`()
            impl.W(-1327533725)
            val viewModelChanged = impl.h(viewModel)
            var onClick: Any? = impl.M()
            if (viewModelChanged || onClick === l_2.a) {
                onClick = { enableMask(viewModel, menuOpen, showEnableMask, enableStep, enablePin, enablePinConfirm) }
                impl.g0(onClick)
            }
            impl.q(false)
            o_2.b(text, onClick as () -> Unit, null, null, null, false, null, null, null, impl, 6, 508)
            impl.q(false)
        }
    }

    companion object {
        /**
         * Opens the report with a fixed starting state of "spam" as the reason and empty details,
         * so any earlier choice or text is overwritten each time; the menu flag is cleared before
         * the report flag is set, and viewModel.clearFeedback() runs last.
         */
        internal fun reportSpam(
            viewModel: ChatViewModel,
            menuOpen: MutableState<Boolean>,
            showReport: MutableState<Boolean>,
            reportReason: MutableState<String>,
            reportDetails: MutableState<String>
        ) {
            ChatScreenKt.`ChatScreen$lambda$7`(menuOpen, false); ChatScreenKt.`ChatScreen$lambda$20`(showReport, true); ChatScreenKt.`ChatScreen$lambda$23`(reportReason, "spam"); ChatScreenKt.`ChatScreen$lambda$26`(reportDetails, ""); viewModel.clearFeedback()
        }

        /**
         * locked is checked again inside the handler, so when it is true only the menu call runs,
         * and neither showDisableMask nor clearFeedback is touched.
         */
        internal fun disableMask(
            locked: Boolean,
            viewModel: ChatViewModel,
            menuOpen: MutableState<Boolean>,
            showDisableMask: MutableState<Boolean>
        ) {
            ChatScreenKt.`ChatScreen$lambda$7`(menuOpen, false); if (!locked) { ChatScreenKt.`ChatScreen$lambda$17`(showDisableMask, true); viewModel.clearFeedback() }
        }

        /**
         * Resets the enable flow to step 0 with an empty PIN and an empty confirmation, whatever
         * values an earlier attempt left in enableStep, enablePin and enablePinConfirm, before
         * clearing feedback.
         */
        internal fun enableMask(
            viewModel: ChatViewModel,
            menuOpen: MutableState<Boolean>,
            showEnableMask: MutableState<Boolean>,
            enableStep: MutableState<Int>,
            enablePin: MutableState<String>,
            enablePinConfirm: MutableState<String>
        ) {
            ChatScreenKt.`ChatScreen$lambda$7`(menuOpen, false); ChatScreenKt.`ChatScreen$lambda$14`(showEnableMask, true); ChatScreenKt.`ChatScreen$lambda$41`(enableStep, 0); ChatScreenKt.`ChatScreen$lambda$32`(enablePin, ""); ChatScreenKt.`ChatScreen$lambda$35`(enablePinConfirm, ""); viewModel.clearFeedback()
        }
    }
}
