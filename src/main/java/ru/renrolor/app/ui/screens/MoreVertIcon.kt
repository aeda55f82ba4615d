/*
 * Builds a shape named "Filled.MoreVert" from three point groups once and stores it in the static
 * field a_2.c, the a_2 imported from package a. On every call that does not return early, the
 * shape goes to d0_2.a with the text "Меню" (Menu). Only the first run through the build branch
 * constructs the shape; later calls reuse it.
 */
package ru.renrolor.app.ui.screens

import P.d0_2
import S.U0_2
import S.m_2
import S.q_2
import a.a_2
import l0.M

internal object MoreVertIcon : Function2<m_2?, Int, Unit> {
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
        var moreVert = a_2.c
        // The field stays null only until this branch runs once; after that the stored shape is
        // reused and edits below have no effect.
        if (moreVert == null) {
            val builder = q0.e_2("Filled.MoreVert", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
            val fillType = q0.G_2.a
            val fill = M(l0.r_2.b)
            val path = U0_2(4, false)
            // In each group, the last two arguments of the i and p calls sum to zero: 2 − 2 − 2 +
            // 2 for x and −2 − 2 + 2 + 2 for y in this first group.
            path.n(12.0f, 8.0f)
            path.i(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
            path.p(-0.9f, -2.0f, -2.0f, -2.0f)
            path.p(-2.0f, 0.9f, -2.0f, 2.0f)
            path.p(0.9f, 2.0f, 2.0f, 2.0f)
            path.g()
            // The three groups begin at x = 12 with y = 8, 10 and 16. The second and third groups
            // use the same i and p arguments, and each group ends with its own g() call.
            path.n(12.0f, 10.0f)
            path.i(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f)
            path.p(0.9f, 2.0f, 2.0f, 2.0f)
            path.p(2.0f, -0.9f, 2.0f, -2.0f)
            path.p(-0.9f, -2.0f, -2.0f, -2.0f)
            path.g()
            path.n(12.0f, 16.0f)
            path.i(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f)
            path.p(0.9f, 2.0f, 2.0f, 2.0f)
            path.p(2.0f, -0.9f, 2.0f, -2.0f)
            path.p(-0.9f, -2.0f, -2.0f, -2.0f)
            path.g()
            q0.e_2.a(builder, path.f, fill)
            moreVert = builder.b()
            // Storing the shape here is what makes later calls skip the build branch.
            a_2.c = moreVert
        }
        d0_2.a(moreVert, "Меню", null, 0L, composer, 48, 12)
    }
}
