/*
 * Packs the captured arguments of four composable functions into one two-argument callback that is
 * invoked with an m_2 value and an Integer. The mode chooses the target: 0 a PIN key, 1 a
 * chat-list mute option, 2 a message reaction row, and any other value the chat screen update. The
 * data and content fields are widened to Object and Function so one class can hold all four
 * signatures, and each branch casts them back.
 */
package ru.renrolor.app.ui.components;

import S.m_2;

import java.util.List;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import ru.renrolor.app.ui.screens.ChatListScreenKt;
import ru.renrolor.app.ui.screens.ChatScreenKt;

import y.W_2;

public final class ScreenComposable implements Function2 {
    public final int mode;
    public final Object data;
    public final String label;
    public final Function content;
    public final int flags;

    /**
     * The two constructors differ only in parameter order and in that this one requires a
     * Function1 content. The mode is still passed in explicitly, so the caller must choose a mode
     * that matches the stored types.
     */
    public ScreenComposable(Object data, String label, Function1 content, int flags, int mode) {
        this.mode = mode;
        this.data = data;
        this.label = label;
        this.content = content;
        this.flags = flags;
    }

    public ScreenComposable(String label, Object data, Function content, int flags, int mode) {
        this.mode = mode;
        this.label = label;
        this.data = data;
        this.content = content;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        // The types are checked only here, so mode 1 with data that is not a Long, or the default
        // mode with content that is not a Function0, fails with ClassCastException at invocation
        // rather than at construction.
        switch (mode) {
            case 0: {
                m_2 composer = (m_2) o;
                int intValue = (Integer) o1;
                Function1 content = (Function1) this.content;
                return SecurePinKeyboardKt.recomposePinKey((W_2) data, label, content, flags, composer, intValue);
            }
            case 1: {
                m_2 composer = (m_2) o;
                int intValue = (Integer) o1;
                Function1 content = (Function1) this.content;
                return ChatListScreenKt.renderMuteOption(label, (Long) data, content, flags, composer, intValue);
            }
            case 2: {
                m_2 composer = (m_2) o;
                int intValue = (Integer) o1;
                Function1 content = (Function1) this.content;
                return ChatScreenKt.renderMessageReactionRow((List) data, label, content, flags, composer, intValue);
            }
            default: {
                m_2 composer = (m_2) o;
                int intValue = (Integer) o1;
                Function0 content = (Function0) this.content;
                return ChatScreenKt.updateChatScreen(label, (String) data, content, flags, composer, intValue);
            }
        }
    }
}
