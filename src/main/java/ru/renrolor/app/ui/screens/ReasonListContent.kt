/*
 * Lays out the report dialog's column: a fixed heading, one button for each (id, label) pair in
 * reasons, then a details text field. Each button passes its id to ChatScreen$lambda$23 for
 * reportReason, and its content is a ReasonButtonContent that reads the same state to mark the
 * selection. The field shows reportDetails through ChatScreen$lambda$25 and writes edits back
 * through ChatScreen$lambda$26. An empty reasons list leaves only the heading and the field.
 */
package ru.renrolor.app.ui.screens

import C0.i_2
import P.J0_2
import P.g1_2
import P.x0_2
import S.Composer
import S.ComposerImpl
import S.MutableState
import S.d_2
import S.l_2
import a0.f_2
import androidx.compose.foundation.layout.c_2
import e0.a_2
import e0.b_2
import e0.n_2
import m.E0
import w4.Function2
import y.h_2
import y.v_2

// Column with the reason buttons and the details field of the report dialog.
private class ReasonListContent(
    private val reasons: List<Pair<String, String>>,
    private val reportReason: MutableState<String>,
    private val reportDetails: MutableState<String>
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        val impl = composer as ComposerImpl
        if ((changed and 3) == 2) {
            if (impl.D()) {
                impl.R()
                return
            }
        }
        val spacing = h_2(8)
        val measurePolicy = v_2.a(spacing, b_2.r, composer, 6)
        val compositeKeyHash = impl.P
        val localMap = impl.m()
        val modifier = a_2.d(composer, n_2.a)
        val factory = i_2.b
        impl.a0()
        if (impl.O) {
            impl.l(factory)
        } else {
            impl.j0()
        }
        d_2.U(composer, measurePolicy, i_2.e)
        d_2.U(composer, localMap, i_2.d)
        val setKeyHash = i_2.f
        // E0.i runs only when impl.O holds or impl.M() returns something other than
        // compositeKeyHash.
        if (impl.O || impl.M() != compositeKeyHash) {
            E0.i(compositeKeyHash, impl, compositeKeyHash, setKeyHash)
        }
        d_2.U(composer, modifier, i_2.c)
        g1_2.b(
            "Выберите причину", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
            composer, 6, 0, 131070
        )
        impl.W(1355028188)
        // Buttons follow the order of the reasons list; two entries with the same id select the
        // same reason, and both show the check mark together.
        for ((id, label) in reasons) {
            impl.W(-464752987)
            val idChanged = impl.f(id)
            var onClick: Any? = impl.M()
            // The handler captures id, so impl.f(id) decides whether it is rebuilt; reportReason
            // is fixed for this instance and is not checked.
            if (idChanged || onClick === l_2.a) {
                onClick = { ChatScreenKt.`ChatScreen$lambda$23`(reportReason, id) }
                impl.g0(onClick)
            }
            impl.q(false)
            J0_2.h(
                onClick as () -> Unit, c_2.a, false, null, null, null, null, null, null,
                f_2.b(1615177025, ReasonButtonContent(id, label, reportReason), composer), composer, 805306416, 508
            )
        }
        impl.q(false)
        val details = ChatScreenKt.`ChatScreen$lambda$25`(reportDetails)
        val fillWidth = c_2.a
        impl.W(1355046418)
        var onDetailsChange: Any? = impl.M()
        // This handler is built only when impl.M() returns l_2.a and is reused afterwards, since
        // it captures only reportDetails from the constructor.
        if (onDetailsChange === l_2.a) {
            // Limit details to 2000 characters
            onDetailsChange = { value: String -> ChatScreenKt.`ChatScreen$lambda$26`(reportDetails, L5.l_2.R0(2000, value)) }
            impl.g0(onDetailsChange)
        }
        impl.q(false)
        x0_2.a(
            details, onDetailsChange as (String) -> Unit, fillWidth, false, false, null,
            `ComposableSingletons$ChatScreenKt`.INSTANCE.`getLambda_12$app_release`(),
            null, null, null, null, null, null, false, null, null, null, false, 4, 2, null, null, null, composer, 1573296,
            905969664, 0, 7602104
        )
        impl.q(true)
    }
}
