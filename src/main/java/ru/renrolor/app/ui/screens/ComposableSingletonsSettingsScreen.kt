package ru.renrolor.app.ui.screens

import P.g1_2
import S.m_2
import S.q_2
import a0.a_2
import y.W_2

@Suppress("ktlint")
internal object ComposableSingletonsSettingsScreenKt {
    // Content of the button that shares the user's ID.
    val shareIdButtonLabel = a_2(
        -940523609,
        { _: W_2, composer: m_2, changed: Int ->
            // Skip when nothing changed and the composer can skip this group.
            if (changed and 0x11 == 16 && (composer as q_2).D()) {
                (composer as q_2).R()
            } else {
                // The label is a fixed literal and the scope argument goes unused, so every
                // recomposition draws the same text.
                g1_2.b("Поделиться ID", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
            }
        },
        false,
    )
    // Content of the outlined button that shows the user's QR code.
    val qrCodeButtonLabel = a_2(
        1221520334,
        { _: W_2, composer: m_2, changed: Int ->
            // Skip when nothing changed and the composer can skip this group.
            if (changed and 0x11 == 16 && (composer as q_2).D()) {
                (composer as q_2).R()
            } else {
                // This has the same shape as the share label. Only the literal text and the group
                // key differ.
                g1_2.b("Мой QR-код", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
            }
        },
        false,
    )
}
