/*
 * Holds twenty reusable lambdas for the chat list screen. Each is wrapped once by a0.a_2 and kept
 * in a val of this object, so every caller shares one instance. Eighteen of them pass one fixed
 * Russian label to g1_2.b (for example Cancel, Delete, Delete chat?, Find a partner, For both, For
 * me, Scan QR, OK and Accept). lambda_13 instead builds a settings icon for d0_2.a, and lambda_5
 * only forwards to lambda_13. No lambda reads its scope argument, and the only shared state is the
 * icon cached in y4.a_2.c.
 */
package ru.renrolor.app.ui.screens

import P.d0_2
import P.g1_2
import S.U0_2
import S.m_2
import S.q_2
import l0.M
import y.W_2

// Composable lambdas of the chat list screen, created once and reused.
// Each body is skipped when its inputs are unchanged and the composer allows skipping.
object `ComposableSingletons$ChatListScreenKt` {

    /**
     * 17 keeps bits 0 and 4 of changed, and the body is skipped only when that gives 16 and D() is
     * true. For example, changed = 16 gives 16 and may skip, while changed = 17 or 0 gives 17 or 0
     * and always emits.
     */
    internal val lambda_1: (W_2, m_2, Int) -> Unit = a0.a_2(-909745977, { scope: W_2, composer: m_2, changed: Int ->
        if ((changed and 17) != 16 || !(composer as q_2).D()) {
            // Cancel label. lambda_10 and lambda_15 emit the same text as separate instances, each
            // with its own integer passed to a0.a_2.
            g1_2.b("Отмена", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
        } else {
            (composer as q_2).R()
        }
    }, false)

    /**
     * Same pattern as lambda_1. Only the integer given to a0.a_2 and the label Delete differ.
     */
    internal val lambda_2: (W_2, m_2, Int) -> Unit = a0.a_2(494096614, { scope: W_2, composer: m_2, changed: Int ->
        if ((changed and 17) != 16 || !(composer as q_2).D()) {
            g1_2.b("Удалить", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
        } else {
            (composer as q_2).R()
        }
    }, false)

    /**
     * Delete chat? in the (W_2, m_2, Int) form. lambda_11 shows the same text with the
     * two-argument signature, so the two cannot stand in for each other.
     */
    internal val lambda_3: (W_2, m_2, Int) -> Unit = a0.a_2(-1964144543, { scope: W_2, composer: m_2, changed: Int ->
        if ((changed and 17) != 16 || !(composer as q_2).D()) {
            g1_2.b("Удалить чат?", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
        } else {
            (composer as q_2).R()
        }
    }, false)

    /**
     * Two-argument form: 3 keeps bits 0 and 1, so changed = 2 may skip while changed = 3 gives 3
     * and emits. The text asks whether to delete only for oneself or for both participants, as
     * lambda_12 does.
     */
    internal val lambda_4: (m_2, Int) -> Unit = a0.a_2(-121901249, { composer: m_2, changed: Int ->
        if ((changed and 3) != 2 || !(composer as q_2).D()) {
            g1_2.b("Удалить только у себя или у обоих собеседников?", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
        } else {
            (composer as q_2).R()
        }
    }, false)

    /**
     * Passes composer and changed straight to lambda_13, so it shows the settings icon. lambda_13
     * is read when this body runs, after the object is initialised, so its later declaration does
     * not matter here.
     */
    internal val lambda_5: (m_2, Int) -> Unit = a0.a_2(-1349632101, { composer: m_2, changed: Int ->
        lambda_13(composer, changed)
    }, false)

    /**
     * Find a partner label, repeated in lambda_7, lambda_14 and lambda_16. Of those, lambda_7 and
     * lambda_16 use the two-argument signature.
     */
    internal val lambda_6: (W_2, m_2, Int) -> Unit = a0.a_2(-1166492036, { scope: W_2, composer: m_2, changed: Int ->
        if ((changed and 17) != 16 || !(composer as q_2).D()) {
            g1_2.b("Найти собеседника", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
        } else {
            (composer as q_2).R()
        }
    }, false)

    internal val lambda_7: (m_2, Int) -> Unit = a0.a_2(1284027927, { composer: m_2, changed: Int ->
        if ((changed and 3) != 2 || !(composer as q_2).D()) {
            g1_2.b("Найти собеседника", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
        } else {
            (composer as q_2).R()
        }
    }, false)

    /**
     * For both label. lambda_9 holds the matching For me label in the same form.
     */
    internal val lambda_8: (W_2, m_2, Int) -> Unit = a0.a_2(464697151, { scope: W_2, composer: m_2, changed: Int ->
        if ((changed and 17) != 16 || !(composer as q_2).D()) {
            g1_2.b("У обоих", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
        } else {
            (composer as q_2).R()
        }
    }, false)

    internal val lambda_9: (W_2, m_2, Int) -> Unit = a0.a_2(799957081, { scope: W_2, composer: m_2, changed: Int ->
        if ((changed and 17) != 16 || !(composer as q_2).D()) {
            g1_2.b("У себя", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
        } else {
            (composer as q_2).R()
        }
    }, false)

    /**
     * Another Cancel label, identical in body to lambda_1 and lambda_15.
     */
    internal val lambda_10: (W_2, m_2, Int) -> Unit = a0.a_2(1160831554, { scope: W_2, composer: m_2, changed: Int ->
        if ((changed and 17) != 16 || !(composer as q_2).D()) {
            g1_2.b("Отмена", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
        } else {
            (composer as q_2).R()
        }
    }, false)

    /**
     * Two-argument Delete chat? label, duplicating the text of lambda_3.
     */
    internal val lambda_11: (m_2, Int) -> Unit = a0.a_2(2084563480, { composer: m_2, changed: Int ->
        if ((changed and 3) != 2 || !(composer as q_2).D()) {
            g1_2.b("Удалить чат?", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
        } else {
            (composer as q_2).R()
        }
    }, false)

    internal val lambda_12: (m_2, Int) -> Unit = a0.a_2(1669236663, { composer: m_2, changed: Int ->
        if ((changed and 3) != 2 || !(composer as q_2).D()) {
            g1_2.b("Удалить только у себя или у обоих собеседников?", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
        } else {
            (composer as q_2).R()
        }
    }, false)

    /**
     * Has no label. It draws the Filled.Settings icon and builds the vector only on a run where
     * y4.a_2.c is still null.
     */
    internal val lambda_13: (m_2, Int) -> Unit = a0.a_2(299032437, { composer: m_2, changed: Int ->
        if ((changed and 3) != 2 || !(composer as q_2).D()) {
            // The settings icon is built on first use and cached
            var icon = y4.a_2.c
            // Once the field is set, every later run of lambda_13 or lambda_5 reuses it. Edits to
            // the path below therefore take effect only on the first build in a process.
            if (icon == null) {
                val builder = q0.e_2("Filled.Settings", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                val pathFillType = q0.G_2.a
                // The fill is made from l0.r_2.b and is attached together with the finished path
                // data in q0.e_2.a below.
                val fill = M(l0.r_2.b)
                // The commands form two groups, each ended by g(). The first starts and ends at
                // (19.14, 12.94); the second starts and ends at (12.0, 15.6).
                val path = U0_2(4, false)
                path.n(19.14f, 12.94f)
                path.i(0.04f, -0.3f, 0.06f, -0.61f, 0.06f, -0.94f)
                path.i(0.0f, -0.32f, -0.02f, -0.64f, -0.07f, -0.94f)
                path.m(2.03f, -1.58f)
                path.i(0.18f, -0.14f, 0.23f, -0.41f, 0.12f, -0.61f)
                path.m(-1.92f, -3.32f)
                path.i(-0.12f, -0.22f, -0.37f, -0.29f, -0.59f, -0.22f)
                path.m(-2.39f, 0.96f)
                path.i(-0.5f, -0.38f, -1.03f, -0.7f, -1.62f, -0.94f)
                path.l(14.4f, 2.81f)
                path.i(-0.04f, -0.24f, -0.24f, -0.41f, -0.48f, -0.41f)
                path.k(-3.84f)
                path.i(-0.24f, 0.0f, -0.43f, 0.17f, -0.47f, 0.41f)
                path.l(9.25f, 5.35f)
                path.h(8.66f, 5.59f, 8.12f, 5.92f, 7.63f, 6.29f)
                path.l(5.24f, 5.33f)
                path.i(-0.22f, -0.08f, -0.47f, 0.0f, -0.59f, 0.22f)
                path.l(2.74f, 8.87f)
                path.h(2.62f, 9.08f, 2.66f, 9.34f, 2.86f, 9.48f)
                path.m(2.03f, 1.58f)
                path.h(4.84f, 11.36f, 4.8f, 11.69f, 4.8f, 12.0f)
                path.p(0.02f, 0.64f, 0.07f, 0.94f)
                path.m(-2.03f, 1.58f)
                path.i(-0.18f, 0.14f, -0.23f, 0.41f, -0.12f, 0.61f)
                path.m(1.92f, 3.32f)
                path.i(0.12f, 0.22f, 0.37f, 0.29f, 0.59f, 0.22f)
                path.m(2.39f, -0.96f)
                path.i(0.5f, 0.38f, 1.03f, 0.7f, 1.62f, 0.94f)
                path.m(0.36f, 2.54f)
                path.i(0.05f, 0.24f, 0.24f, 0.41f, 0.48f, 0.41f)
                path.k(3.84f)
                path.i(0.24f, 0.0f, 0.44f, -0.17f, 0.47f, -0.41f)
                path.m(0.36f, -2.54f)
                path.i(0.59f, -0.24f, 1.13f, -0.56f, 1.62f, -0.94f)
                path.m(2.39f, 0.96f)
                path.i(0.22f, 0.08f, 0.47f, 0.0f, 0.59f, -0.22f)
                path.m(1.92f, -3.32f)
                path.i(0.12f, -0.22f, 0.07f, -0.47f, -0.12f, -0.61f)
                path.l(19.14f, 12.94f)
                path.g()
                path.n(12.0f, 15.6f)
                path.i(-1.98f, 0.0f, -3.6f, -1.62f, -3.6f, -3.6f)
                path.p(1.62f, -3.6f, 3.6f, -3.6f)
                path.p(3.6f, 1.62f, 3.6f, 3.6f)
                path.o(13.98f, 15.6f, 12.0f, 15.6f)
                path.g()
                // The path must be complete at this point, because path.f is handed with the fill
                // to the builder before b() produces the icon.
                q0.e_2.a(builder, path.f, fill)
                icon = builder.b()
                // Storing the result makes later runs skip the whole construction block.
                y4.a_2.c = icon
            }
            // The icon goes in with the string settings and the flag values 48 and 12. This is the
            // only lambda that calls d0_2.a instead of g1_2.b.
            d0_2.a(icon, "settings", null, 0L, composer, 48, 12)
        } else {
            (composer as q_2).R()
        }
    }, false)

    internal val lambda_14: (W_2, m_2, Int) -> Unit = a0.a_2(4326263, { scope: W_2, composer: m_2, changed: Int ->
        if ((changed and 17) != 16 || !(composer as q_2).D()) {
            g1_2.b("Найти собеседника", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
        } else {
            (composer as q_2).R()
        }
    }, false)

    /**
     * Third Cancel instance, kept apart from lambda_1 and lambda_10 by its own a0.a_2 integer.
     */
    internal val lambda_15: (W_2, m_2, Int) -> Unit = a0.a_2(1098774573, { scope: W_2, composer: m_2, changed: Int ->
        if ((changed and 17) != 16 || !(composer as q_2).D()) {
            g1_2.b("Отмена", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
        } else {
            (composer as q_2).R()
        }
    }, false)

    /**
     * Two-argument Find a partner label, same text as lambda_7.
     */
    internal val lambda_16: (m_2, Int) -> Unit = a0.a_2(2124444786, { composer: m_2, changed: Int ->
        if ((changed and 3) != 2 || !(composer as q_2).D()) {
            g1_2.b("Найти собеседника", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
        } else {
            (composer as q_2).R()
        }
    }, false)

    /**
     * Scan QR is the only label here with non-default values. It passes a.a_2.B(14), then 2 and 1
     * in later slots, and flags 3078, 3504 and 116726 instead of 6, 0 and 131070.
     */
    internal val lambda_17: (W_2, m_2, Int) -> Unit = a0.a_2(261093885, { scope: W_2, composer: m_2, changed: Int ->
        if ((changed and 17) != 16 || !(composer as q_2).D()) {
            g1_2.b("Скан QR", null, 0L, a.a_2.B(14), null, null, null, 0L, null, null, 0L, 2, false, 1, 0, null, null, composer, 3078, 3504, 116726)
        } else {
            (composer as q_2).R()
        }
    }, false)

    /**
     * OK label, same skip test as the other three-argument lambdas.
     */
    internal val lambda_18: (W_2, m_2, Int) -> Unit = a0.a_2(1419332095, { scope: W_2, composer: m_2, changed: Int ->
        if ((changed and 17) != 16 || !(composer as q_2).D()) {
            g1_2.b("Хорошо", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
        } else {
            (composer as q_2).R()
        }
    }, false)

    /**
     * Two-argument question asking whether the partner is searching again or whether to wait for
     * others.
     */
    internal val lambda_19: (m_2, Int) -> Unit = a0.a_2(1210237891, { composer: m_2, changed: Int ->
        if ((changed and 3) != 2 || !(composer as q_2).D()) {
            g1_2.b("Собеседник снова ищет? Или подождать желающих?", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
        } else {
            (composer as q_2).R()
        }
    }, false)

    /**
     * Accept label, the last three-argument lambda in the object.
     */
    internal val lambda_20: (W_2, m_2, Int) -> Unit = a0.a_2(2047293904, { scope: W_2, composer: m_2, changed: Int ->
        if ((changed and 17) != 16 || !(composer as q_2).D()) {
            g1_2.b("Принять", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
        } else {
            (composer as q_2).R()
        }
    }, false)
}
