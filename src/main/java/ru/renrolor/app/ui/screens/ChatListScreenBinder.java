/*
 * Captures an n_2 value, an a_2 value and an int, and passes them with the two invoke arguments to
 * either the chat-list top bar or the settings page recompose routine. The constructor used picks
 * the variant: both take the same three values, and only the order of the n_2 and a_2 parameters
 * tells them apart.
 */
package ru.renrolor.app.ui.screens;

import S.m_2;

import w4.a_2;
import w4.n_2;

public final /* synthetic */ class ChatListScreenBinder implements n_2 {
    public final /* synthetic */ n_2 first;
    public final /* synthetic */ a_2 second;
    public final /* synthetic */ int third;
    public final /* synthetic */ int variant;
    /**
     * Parameter order n_2 then a_2 fixes variant 0, the chat-list top bar.
     */
    public /* synthetic */ ChatListScreenBinder(n_2 content, a_2 action, int flags) {
        this.variant = 0;
        this.first = content;
        this.second = action;
        this.third = flags;
    }
    /**
     * Swapped order a_2 then n_2 fixes variant 1, the settings page. Overload resolution on the
     * static argument types decides which one a caller gets.
     */
    public /* synthetic */ ChatListScreenBinder(a_2 action, n_2 content, int flags) {
        this.variant = 1;
        this.second = action;
        this.first = content;
        this.third = flags;
    }
    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.variant) {
            // Both targets take the a_2 value first and the n_2 value second, the reverse of the
            // field order.
            case 0: return ChatListScreenKt.recomposeChatListTopBar(second, first, third, (m_2) composer, ((Integer) changed).intValue());
            default: return SettingsScreenKt.recomposeSettingsPage(second, first, third, (m_2) composer, ((Integer) changed).intValue());
        }
    }
}
