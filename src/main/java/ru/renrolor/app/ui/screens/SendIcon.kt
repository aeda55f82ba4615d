/*
 * Builds a shape named "Filled.Send" once from a list of seven nodes and caches it in the static
 * field u0.c_2.c. On each call that does not return early, the shape goes to d0_2.a with the text
 * "Send". Unlike the other icons, the nodes are collected directly in a list rather than through a
 * U0_2 path object.
 */
package ru.renrolor.app.ui.screens

import P.d0_2
import S.m_2
import S.q_2
import java.util.ArrayList
import l0.M
import q0.j_2

internal object SendIcon : Function2<m_2?, Int, Unit> {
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
        var send = u0.c_2.c
        // u0.c_2.c is null only until this branch has run once; later calls reuse the stored
        // shape.
        if (send == null) {
            val builder = q0.e_2("Filled.Send", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
            val fillType = q0.G_2.a
            val fill = M(l0.r_2.b)
            // The list is sized for 32 entries but receives seven: one n_2, three m_2, two u_2 and
            // the closing j_2.c.
            val nodes = ArrayList<Any>(32)
            nodes.add(q0.n_2(2.01f, 21.0f))
            nodes.add(q0.m_2(23.0f, 12.0f))
            nodes.add(q0.m_2(2.01f, 3.0f))
            nodes.add(q0.m_2(2.0f, 10.0f))
            // The two u_2 entries carry x values of 15 and −15, which sum to zero, and y values of
            // 2 each.
            nodes.add(q0.u_2(15.0f, 2.0f))
            nodes.add(q0.u_2(-15.0f, 2.0f))
            nodes.add(j_2.c)
            // The node list itself is passed here, where CloseIcon and MoreVertIcon pass path.f.
            q0.e_2.a(builder, nodes, fill)
            send = builder.b()
            u0.c_2.c = send
        }
        d0_2.a(send, "Send", null, 0L, composer, 48, 12)
    }
}
