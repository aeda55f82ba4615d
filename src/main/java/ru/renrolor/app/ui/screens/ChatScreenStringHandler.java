/*
 * Holds three untyped values and a variant. On invoke it casts them, together with its one
 * argument, to the types needed by a text-change handler, a user picker that opens a chat, or a
 * lifecycle-observer registration.
 */
package ru.renrolor.app.ui.screens;

import S.a0_2;

import android.content.Context;

import ru.renrolor.app.chat.ChatListViewModel;
import ru.renrolor.app.user.PublicUser;

import w4.k_2;
import w4.n_2;

public final /* synthetic */ class ChatScreenStringHandler implements k_2 {
    public final /* synthetic */ Object first;
    public final /* synthetic */ Object second;
    public final /* synthetic */ Object third;
    public final /* synthetic */ int variant;
    public /* synthetic */ ChatScreenStringHandler(Object first, Object second, Object third, int variant) {
        this.variant = variant;
        this.first = first;
        this.second = second;
        this.third = third;
    }
    @Override
    public final Object invoke(Object obj) {
        // Each variant reads the three fields in a fixed order with fixed types. Variant 0 wants
        // three a0_2 values and a String argument; variant 1 wants a String, a ChatListViewModel,
        // an n_2 and a PublicUser; any other value wants a u_2, a String, a Context and an I_2.
        // Values stored in another order fail with ClassCastException only when invoke runs.
        switch (this.variant) {
            case 0: return ChatScreenKt$ChatScreen$9.onTextChange((a0_2) first, (a0_2) second, (a0_2) third, (String) obj);
            case 1: return ChatListScreenKt.openChatWithUser((String) first, (ChatListViewModel) second, (n_2) third, (PublicUser) obj);
            default: return ChatScreenKt.registerLifecycleObserver((androidx.lifecycle.u_2) first, (String) second, (Context) third, (S.I_2) obj);
        }
    }
}
