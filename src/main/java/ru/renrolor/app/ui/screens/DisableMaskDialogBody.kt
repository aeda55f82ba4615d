/*
 * Builds the body of the disable-mask dialog as one column: a fixed prompt text, then a
 * SecurePinKeyboard bound to the disablePin holder, then the maskError text, shown only when the
 * current ChatUiState has a non-null maskError. The keyboard writes each change back through
 * ChatScreenKt.setDisablePin, and that same holder is read by DisableMaskConfirmButton and reset
 * to an empty string by DisableMaskDismissButton.
 */
package ru.renrolor.app.ui.screens

import P.g1_2
import S.V0_2
import S.a0_2
import S.l_2
import S.m_2
import S.q_2
import m.E0
import ru.renrolor.app.chat.ChatUiState
import ru.renrolor.app.ui.components.SecurePinKeyboardKt

class DisableMaskDialogBody(
    private val uiState: V0_2,
    private val disablePin: a0_2
) : Function2<m_2, Int, Unit> {
    override fun invoke(composer: m_2, i1: Int) {
        // Skip when the group can be reused unchanged
        if ((i1 and 3) == 2) {
            val composerImpl = composer as q_2
            if (composerImpl.D()) {
                composerImpl.R()
                return
            }
        }
        val spacing = y.h_2(8)
        val modifier = e0.n_2.a
        val measurePolicy = y.v_2.a(spacing, e0.b_2.r, composer, 6)
        val composerImpl = composer as q_2
        val compositeKeyHash = composerImpl.P
        val localMap = composerImpl.m()
        val materialized = e0.a_2.d(composer, modifier)
        val constructor = C0.i_2.b
        // Emit the column layout node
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
            "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 PIN \u043c\u0430\u0441\u043a\u0438 \u044d\u0442\u043e\u0433\u043e \u0447\u0430\u0442\u0430",
            null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
            composer, 6, 0, 131070
        )
        // The keyboard receives whatever disablePin holds at the time of this invocation.
        val s = ChatScreenKt.getDisablePin(disablePin)
        composerImpl.W(1354939492)
        var onPinChange: Any? = composerImpl.M()
        // With no change check, the first lambda stored through g0 keeps being reused; it only
        // forwards the new value to setDisablePin.
        if (onPinChange == l_2.a) {
            onPinChange = { value: String ->
                ChatScreenKt.setDisablePin(disablePin, value)
            }
            composerImpl.g0(onPinChange)
        }
        composerImpl.q(false)
        SecurePinKeyboardKt.SecurePinKeyboard(
            s,
            onPinChange as (String) -> Unit,
            null,
            0,
            0,
            composer,
            48,
            28
        )
        // uiState.value is cast to ChatUiState on every invocation; a null maskError emits
        // nothing, yet W(1354941308) and q(false) still run on both paths.
        val maskError = (uiState.value as ChatUiState).maskError
        composerImpl.W(1354941308)
        if (maskError != null) {
            // The error text passes a fixed color from l0.G_2.d where the prompt above passes 0L.
            g1_2.b(
                maskError,
                null, l0.G_2.d(4290321436L), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                composer, 384, 0, 131066
            )
        }
        composerImpl.q(false)
        composerImpl.q(true)
    }
}
