/*
 * Builds a shape named "Filled.Close" from twelve points once, keeps the result in the static
 * field a_2.c, and on every call that does not return early passes it to d0_2.a with the text
 * "Отменить ответ" (Cancel reply). Only the first run through the build branch pays the
 * construction cost. Later calls reuse the stored value, so edits to the points take effect only
 * while the field is still null.
 */
package ru.renrolor.app.ui.screens

import P.d0_2
import S.U0_2
import S.m_2
import S.q_2
import l0.M
import t2.a_2

internal object CloseIcon : Function2<m_2?, Int, Unit> {
    override fun invoke(composer: m_2?, changed: Int) {
        // Skip when the inputs are unchanged and the composer allows skipping
        if ((changed and 3) == 2) {
            val composerImpl = composer as q_2
            if (composerImpl.D()) {
                composerImpl.R()
                return
            }
        }
        // Build the icon once and keep it in the shared cache field
        var close = a_2.c
        // a_2.c is null only until this branch has run once; after that the same built value is
        // reused.
        if (close == null) {
            val builder = q0.e_2("Filled.Close", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
            val fillType = q0.G_2.a
            val fill = M(l0.r_2.b)
            val path = U0_2(4, false)
            // The coordinates mirror about 12 on both axes (5↔19, 6.41↔17.59, 10.59↔13.41), so the
            // figure is symmetric around (12,12). Changing one side of a pair moves it off-centre.
            path.n(19.0f, 6.41f)
            path.l(17.59f, 5.0f)
            path.l(12.0f, 10.59f)
            path.l(6.41f, 5.0f)
            path.l(5.0f, 6.41f)
            path.l(10.59f, 12.0f)
            path.l(5.0f, 17.59f)
            path.l(6.41f, 19.0f)
            path.l(12.0f, 13.41f)
            path.l(17.59f, 19.0f)
            path.l(19.0f, 17.59f)
            path.l(13.41f, 12.0f)
            path.g()
            // The points collected in path.f are combined with the fill M(l0.r_2.b) before
            // builder.b() yields the value that is cached.
            q0.e_2.a(builder, path.f, fill)
            close = builder.b()
            // Storing the value here is what makes the null check above skip the build on later
            // calls.
            a_2.c = close
        }
        d0_2.a(close, "Отменить ответ", null, 0L, composer, 48, 12)
    }
}
