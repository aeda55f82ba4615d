/*
 * Draws the text of one report-reason button by comparing the current reportReason value with this
 * button's id. On a match the label is prefixed with "✓ " and colored with field a of the I_2 read
 * through impl.k(K.a). Otherwise the plain label is drawn with field q of that I_2.
 */
package ru.renrolor.app.ui.screens

import P.I_2
import P.K
import P.g1_2
import S.Composer
import S.ComposerImpl
import S.MutableState
import w4.Function3
import y.W_2

// Label of a report reason button; the selected reason is checked and highlighted.
private class ReasonButtonContent(
    private val id: String,
    private val label: String,
    private val reportReason: MutableState<String>
) : Function3<W_2, Composer, Int, Unit> {
    override fun invoke(scope: W_2, composer: Composer, changed: Int) {
        val impl = composer as ComposerImpl
        if ((changed and 0x11) == 16) {
            if (impl.D()) {
                impl.R()
                return
            }
        }
        // reportReason is read twice, once for the text and once for the color, and both reads
        // compare it with id; for example, a reason of "spam" with id "spam" gives "✓ " followed
        // by label.
        val text = if (ChatScreenKt.`ChatScreen$lambda$22`(reportReason) == id) "✓ $label" else label
        val color: Long
        if (ChatScreenKt.`ChatScreen$lambda$22`(reportReason) == id) {
            impl.W(1791331756)
            color = (impl.k(K.a) as I_2).a
            impl.q(false)
        } else {
            impl.W(1791408202)
            color = (impl.k(K.a) as I_2).q
            impl.q(false)
        }
        g1_2.b(text, null, color, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131066)
    }
}
