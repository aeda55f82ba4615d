/*
 * Draws the call icon from f6.l_2.y() with the description "Позвонить" in the stored accent color,
 * except when the low two bits of changed equal 2 and impl.D() holds, where impl.R() runs and
 * nothing is drawn.
 */
package ru.renrolor.app.ui.screens

import P.d0_2
import S.Composer
import S.ComposerImpl
import w4.Function2

// Call icon tinted with the accent color.
private class CallButtonContent(
    private val accent: Long
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 3) == 2) {
            val impl = composer as ComposerImpl
            if (impl.D()) {
                impl.R()
                return
            }
        }
        d0_2.a(f6.l_2.y(), "Позвонить", null, accent, composer, 48, 4)
    }
}
