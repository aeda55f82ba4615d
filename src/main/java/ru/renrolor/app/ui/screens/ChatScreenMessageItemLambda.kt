/*
 * Builds the actions panel for one chat message as a column: first a row with one tile per entry
 * of ReactionEmojis.ALL, then a reply button and a copy button. Every action ends with
 * ChatScreenKt.setMessageActions(messageActions, null), so any choice clears that holder. Tile
 * content comes from ChatScreenEmojiLambda, and button content from
 * ComposableSingletons$ChatScreenKt. The row node opens and closes inside the column node, and a
 * W/q(false) pair brackets each remembered callback.
 */
package ru.renrolor.app.ui.screens

import D0.r0_2
import P.J0_2
import S.a0_2
import S.l_2
import S.m_2
import S.q_2
import android.content.Context
import android.widget.Toast
import m.E0
import ru.renrolor.app.chat.ChatMessage
import ru.renrolor.app.chat.ChatViewModel
import ru.renrolor.app.chat.ReactionEmojis

/**
 * Holds the view model, the message being acted on, the clipboard, the Context used for the toast,
 * and the holder that every action clears.
 */
class ChatScreenMessageItemLambda(
    private val viewModel: ChatViewModel,
    private val target: ChatMessage,
    private val clipboard: r0_2,
    private val context: Context,
    private val messageActions: a0_2
) : Function2<m_2, Int, Unit> {
    override fun invoke(composer: m_2, i1: Int) {
        // Skip when the group can be reused unchanged
        if ((i1 and 3) == 2) {
            val composerImpl = composer as q_2
            if (composerImpl.D()) {
                composerImpl.R()
                return
            }
        }
        val modifier = e0.n_2.a
        val columnPolicy = y.v_2.a(y.k_2.c, e0.b_2.r, composer, 0)
        val composerImpl = composer as q_2
        val columnKeyHash = composerImpl.P
        val columnLocals = composerImpl.m()
        val columnModifier = e0.a_2.d(composer, modifier)
        val constructor = C0.i_2.b
        // Emit the column layout node
        composerImpl.a0()
        if (composerImpl.O) {
            composerImpl.l(constructor)
        } else {
            composerImpl.j0()
        }
        // These four C0.i_2 values are reused unchanged when the row node is emitted below.
        val setMeasurePolicy = C0.i_2.e
        S.d_2.U(composer, columnPolicy, setMeasurePolicy)
        val setLocals = C0.i_2.d
        S.d_2.U(composer, columnLocals, setLocals)
        val setCompositeKeyHash = C0.i_2.f
        if (composerImpl.O || composerImpl.M() != columnKeyHash) {
            E0.i(columnKeyHash, composerImpl, columnKeyHash, setCompositeKeyHash)
        }
        val setModifier = C0.i_2.c
        S.d_2.U(composer, columnModifier, setModifier)

        // Horizontally scrollable row of reaction emojis
        val fillMaxWidth = androidx.compose.foundation.layout.c_2.a
        val scrollState = k4.n_2.j(composer)
        val scrollModifier = e0.a_2.b(
            fillMaxWidth,
            androidx.compose.foundation.f_2(scrollState, false, null, true, false)
        )
        val rowPolicy = y.U_2.a(y.h_2(6), e0.b_2.o, composer, 6)
        val rowKeyHash = composerImpl.P
        val rowLocals = composerImpl.m()
        val rowModifier = e0.a_2.d(composer, scrollModifier)
        composerImpl.a0()
        if (composerImpl.O) {
            composerImpl.l(constructor)
        } else {
            composerImpl.j0()
        }
        S.d_2.U(composer, rowPolicy, setMeasurePolicy)
        S.d_2.U(composer, rowLocals, setLocals)
        if (composerImpl.O || composerImpl.M() != rowKeyHash) {
            E0.i(rowKeyHash, composerImpl, rowKeyHash, setCompositeKeyHash)
        }
        S.d_2.U(composer, rowModifier, setModifier)
        // This W call is closed by the q(false) after the loop, so an empty ReactionEmojis.ALL
        // still emits the row, only with no tiles.
        composerImpl.W(-1327757778)
        val empty = l_2.a
        for (emoji in ReactionEmojis.ALL) {
            val shape = D.e_2.a
            val containerColor = (composerImpl.k(P.K.a) as P.I_2).G
            val sizeModifier = androidx.compose.foundation.layout.c_2.i(modifier, 40)
            composerImpl.W(-664099130)
            // The reaction callback is rebuilt when h reports a change in viewModel or target,
            // when f reports one in emoji, or when M() returns l_2.a; otherwise the value that M()
            // returned is used as is.
            val changed = composerImpl.h(viewModel) or composerImpl.h(target) or composerImpl.f(emoji)
            var onReact: Any? = composerImpl.M()
            if (changed || onReact == empty) {
                onReact = {
                    viewModel.setReaction(target, emoji)
                    ChatScreenKt.setMessageActions(messageActions, null)
                }
                composerImpl.g0(onReact)
            }
            composerImpl.q(false)
            // Each tile attaches its callback to the size modifier through
            // androidx.compose.foundation.a_2.e and takes its color from the G field read on every
            // pass.
            P.Y0_2.a(
                androidx.compose.foundation.a_2.e(sizeModifier, false, null, onReact as () -> Unit, 7),
                shape,
                containerColor,
                0L,
                0.0f,
                0.0f,
                null,
                a0.f_2.b(967746107, ChatScreenEmojiLambda(emoji), composer),
                composer,
                12582912,
                120
            )
        }
        // The q(false) closes the loop's W call and the q(true) closes the row node, leaving the
        // column open for the buttons.
        composerImpl.q(false)
        composerImpl.q(true)
        y.c_2.b(composer, androidx.compose.foundation.layout.c_2.d(modifier, 12))
        composerImpl.W(-464793650)
        // The reply callback passes target to setReplyTo and then clears the holder; it is rebuilt
        // only on a change in viewModel or target, or when M() returns l_2.a.
        val replyChanged = composerImpl.h(viewModel) or composerImpl.h(target)
        var onReply: Any? = composerImpl.M()
        if (replyChanged || onReply == empty) {
            onReply = {
                viewModel.setReplyTo(target)
                ChatScreenKt.setMessageActions(messageActions, null)
            }
            composerImpl.g0(onReply)
        }
        composerImpl.q(false)
        val fillWidth = androidx.compose.foundation.layout.c_2.a
        val singletons = `ComposableSingletons$ChatScreenKt`.INSTANCE
        J0_2.h(
            onReply as () -> Unit,
            fillWidth,
            false,
            null,
            null,
            null,
            null,
            null,
            null,
            singletons.getReplyButtonContent(),
            composer,
            805306416,
            508
        )
        composerImpl.W(-464786506)
        // context is part of the change check because the callback shows its toast with it.
        val copyChanged = composerImpl.h(clipboard) or composerImpl.h(target) or composerImpl.h(context)
        var onCopy: Any? = composerImpl.M()
        if (copyChanged || onCopy == empty) {
            onCopy = {
                val text = L0.f_2(target.text, null, 6)
                (clipboard as D0.h_2).a(text)
                Toast.makeText(
                    context,
                    "\u0422\u0435\u043a\u0441\u0442 \u0441\u043a\u043e\u043f\u0438\u0440\u043e\u0432\u0430\u043d",
                    0
                ).show()
                ChatScreenKt.setMessageActions(messageActions, null)
            }
            composerImpl.g0(onCopy)
        }
        composerImpl.q(false)
        J0_2.h(
            onCopy as () -> Unit,
            fillWidth,
            false,
            null,
            null,
            null,
            null,
            null,
            null,
            singletons.getCopyButtonContent(),
            composer,
            805306416,
            508
        )
        // Closes the column opened at the start.
        composerImpl.q(true)
    }
}
