package ru.renrolor.app.ui.screens

import a0.a_2
import w4.n_2
import w4.o_2

/**
 * Each val wraps one singleton object, so every read returns the same instance. Val numbers do not
 * follow object numbers: lambda2 wraps DisableMaskDismissButton, and lambda10 wraps ChatScreenLambda2.
 */
internal val lambda1: o_2<*, *, *, *> = a_2(-2013266623, ChatScreenLambda1, false)
internal val lambda2: o_2<*, *, *, *> = a_2(520892666, DisableMaskDismissButton, false)

internal val lambda3: o_2<*, *, *, *> = a_2(-1529516232, ChatScreenLambda15, false)
internal val lambda4: n_2<*, *, *> = a_2(-549048749, ChatScreenLambda16, false)
internal val lambda5: o_2<*, *, *, *> = a_2(865913682, ChatScreenLambda17, false)
internal val lambda6: n_2<*, *, *> = a_2(123426027, ChatScreenLambda18, false)
internal val lambda7: o_2<*, *, *, *> = a_2(1850374007, ChatScreenLambda19, false)

internal val lambda8: o_2<*, *, *, *> = a_2(-2083718816, ChatScreenLambda20, false)
internal val lambda9: o_2<*, *, *, *> = a_2(79138171, ChatScreenLambda21, false)
internal val lambda10: o_2<*, *, *, *> = a_2(-1971270727, ChatScreenLambda2, false)
internal val lambda11: n_2<*, *, *> = a_2(-990803244, ChatScreenLambda3, false)
internal val lambda12: n_2<*, *, *> = a_2(-1576303261, ChatScreenLambda4, false)
internal val lambda13: n_2<*, *, *> = a_2(1354817664, ChatScreenLambda5, false)
internal val lambda14: n_2<*, *, *> = a_2(-643131049, ChatScreenLambda6, false)
internal val lambda15: n_2<*, *, *> = a_2(1183374996, ChatScreenLambda7, false)
/**
 * DisableChatMaskText takes only composer and changed, so this entry is typed n_2; the declared type
 * must match the wrapped object.
 */
internal val lambda16: n_2<*, *, *> = a_2(1083648829, DisableChatMaskText, false)
internal val lambda17: n_2<*, *, *> = a_2(-726578412, EnableChatMaskText, false)
internal val lambda18: o_2<*, *, *, *> = a_2(-37954799, ChatScreenLambda10, false)
internal val lambda19: n_2<*, *, *> = a_2(2101640959, DisableMaskConfirmButton, false)
internal val lambda20: n_2<*, *, *> = a_2(1278643450, DisableMaskDialogBody, false)
internal val lambda21: n_2<*, *, *> = a_2(1967714273, ChatScreenLambda14, false)
