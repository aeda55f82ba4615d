/*
 * A no-argument callback holding two untyped values and a kind that picks one of six screen
 * handlers. Each handler casts the values to the types it needs.
 */
package ru.renrolor.app.ui.screens;

import S.V0_2;
import S.a0_2;

import android.content.Context;

import ru.renrolor.app.user.PublicUser;
import ru.renrolor.app.user.SettingsViewModel;

import w4.a_2;
import w4.k_2;
import w4.n_2;

public final class ScreenThunk implements a_2 {
    public final Object second;
    public final Object first;
    public final int kind;

    /**
     * A typed shortcut for kind 2 that stores user in first and onOpenChat in second, matching the
     * casts in case 2.
     */
    public ScreenThunk(PublicUser user, n_2 onOpenChat) {
        this.kind = 2;
        this.first = user;
        this.second = onOpenChat;
    }

    /**
     * The general constructor stores its first argument in second and its second argument in
     * first, so new ScreenThunk(a, k, b) gives second = a and first = b.
     */
    public ScreenThunk(Object first, int kind, Object second) {
        this.kind = kind;
        this.second = first;
        this.first = second;
    }

    @Override
    public final Object invoke() {
        // Values whose types don't fit the kind throw ClassCastException only when invoke runs.
        // Kind 5 and any unlisted value call muteOptionSelected.
        switch (this.kind) {
            case 0:
                return ChatListScreenKt$FindPeerDialog$3$1$3$1.openChatWithUser((k_2) this.second, (PublicUser) this.first);
            case 1:
                return ChatScreenKt$ChatScreen$18.selectReason((a0_2) this.first, (String) this.second);
            case 2:
                return SettingsScreenKt$ContactsPage$1$2$1.openFoundChat(
                        (PublicUser) this.first,
                        (n_2) this.second
                );
            case 3:
                return SettingsScreenKt$SettingsScreen$5$1.onSettingsItemClick((Context) this.second, (V0_2) this.first);
            case 4:
                return SettingsScreenKt$UpdatesPage$2.openSupportChat((Context) this.second, (SettingsViewModel) this.first);
            default:
                return ChatListScreenKt.muteOptionSelected((k_2) this.second, (Long) this.first);
        }
    }

}
