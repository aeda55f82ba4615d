/*
 * Renders a button for the report dialog whose click handler passes showReport and false to
 * ChatScreen$lambda$20, with the button content taken from lambda 10 of
 * ComposableSingletons$ChatScreenKt.
 */
package ru.renrolor.app.ui.screens

import P.J0_2
import S.Composer
import S.ComposerImpl
import S.MutableState
import S.l_2
import w4.Function2

// Button that closes the report dialog.
private class ChatScreenReportDialog(
    private val showReport: MutableState<Boolean>
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        val impl = composer as ComposerImpl
        // The low two bits decide whether the early exit is tried; for example, changed = 6 gives
        // 6 and 3 = 2, so impl.D() is checked, while changed = 5 gives 1 and drawing goes ahead.
        if ((changed and 3) == 2) {
            if (impl.D()) {
                impl.R()
                return
            }
        }
        impl.W(-508641016)
        var onClick: Any? = impl.M()
        // The handler captures only showReport, fixed at construction, so it is built only when
        // impl.M() returns the l_2.a marker and otherwise the earlier object is reused.
        if (onClick === l_2.a) {
            onClick = { ChatScreenKt.`ChatScreen$lambda$20`(showReport, false) }
            impl.g0(onClick)
        }
        impl.q(false)
        J0_2.h(
            onClick as () -> Unit, null, false, null, null, null, null, null, null,
            `ComposableSingletons$ChatScreenKt`.INSTANCE.`getLambda_10$app_release`(), composer, 805306374, 510
        )
    }
}
