/*
 * Maps a variant number to one of twenty-three small routines that all take the same single a0_2
 * value. This lets one class stand in for each show, hide, open, close and dismiss action across
 * the chat-list, chat and settings screens. The a0_2 value is the only state it holds, and it is
 * passed unchanged to whichever routine the variant selects.
 */
package ru.renrolor.app.ui.screens;

import S.a0_2;

import w4.a_2;

public final /* synthetic */ class ScreenLambdaDispatcher implements a_2 {
    public final /* synthetic */ a0_2 first;
    public final /* synthetic */ int variant;
    public /* synthetic */ ScreenLambdaDispatcher(a0_2 state, int variant) {
        this.variant = variant;
        this.first = state;
    }
    @Override
    public final Object invoke() {
        // Cases 0 to 6 serve nested parts of the chat-list and chat screens. Cases 7 to 14 pair
        // open and close actions for the name, username, status and password dialogs, and 15 to 21
        // are top-level chat-list and chat actions. Anything from 22 up, or below 0, reaches
        // dismissDialog. Renumbering a case changes what every existing caller using that number
        // does.
        switch (this.variant) {
            case 0: return ChatListScreenKt$ChatListScreen$10$3.dismissMenu(first);
            case 1: return ChatListScreenKt$ChatListScreen$8$3.closeSearch(first);
            case 2: return ChatListScreenKt$ChatListScreen$9$2.closeNewChatDialog(first);
            case 3: return ChatScreenKt$ChatScreen$14$2.dismissMessageMenu(first);
            case 4: return ChatScreenKt$ChatScreen$17.closeSearch(first);
            case 5: return ChatScreenKt$ChatScreen$20$3.showMenu(first);
            case 6: return ChatScreenKt$ChatScreen$20$3.hideMenu(first);
            case 7: return SettingsScreenKt$SettingsScreen$5$1.openNameDialog(first);
            case 8: return SettingsScreenKt$SettingsScreen$5$1.closeNameDialog(first);
            case 9: return SettingsScreenKt$SettingsScreen$5$1.openUsernameDialog(first);
            case 10: return SettingsScreenKt$SettingsScreen$5$1.closeUsernameDialog(first);
            case 11: return SettingsScreenKt$SettingsScreen$5$1.openStatusDialog(first);
            case 12: return SettingsScreenKt$SettingsScreen$5$1.closeStatusDialog(first);
            case 13: return SettingsScreenKt$SettingsScreen$5$1.openPasswordDialog(first);
            case 14: return SettingsScreenKt$SettingsScreen$5$1.closePasswordDialog(first);
            case 15: return ChatListScreenKt.showSearch(first);
            case 16: return ChatListScreenKt.hideSearch(first);
            case 17: return ChatListScreenKt.showNewChatDialog(first);
            case 18: return ChatListScreenKt.hideNewChatDialog(first);
            case 19: return ChatListScreenKt.showMenu(first);
            case 20: return ChatScreenKt.showAttachMenu(first);
            case 21: return ChatScreenKt.hideAttachMenu(first);
            default: return SettingsScreenKt.dismissDialog(first);
        }
    }
}
