/*
 * A no-argument callback over a ChatViewModel and a state holder. Kind 0 runs submitPinUnlock, and
 * every other kind runs onDisableMaskClick.
 */
package ru.renrolor.app.ui.screens;

import S.a0_2;

import ru.renrolor.app.chat.ChatViewModel;

import w4.a_2;

public final class ChatScreenAction implements a_2 {
    public final int kind;
    public final a0_2 arg0;
    public final ChatViewModel model;

    public ChatScreenAction(ChatViewModel model, a0_2 arg0, int kind) {
        this.kind = kind;
        this.model = model;
        this.arg0 = arg0;
    }

    @Override
    public final Object invoke() {
        // There is no range check, so kind 1 and any other value share the default branch.
        switch (this.kind) {
            case 0:
                return ChatScreenKt$ChatScreen$11.submitPinUnlock(this.model, this.arg0);
            default:
                return ChatScreenKt.onDisableMaskClick(this.model, this.arg0);
        }
    }
}
