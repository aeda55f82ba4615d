/*
 * A one-argument callback holding two untyped values. Kind 0 passes the argument as draft text to
 * onDraftChanged, kind 1 as a new display name, and any other kind as an activity result to
 * onHiddenFolderResult.
 */
package ru.renrolor.app.ui.screens;

import S.a0_2;

import android.content.Context;

import f.a_2;

import ru.renrolor.app.chat.ChatViewModel;
import ru.renrolor.app.user.SettingsViewModel;

import w4.k_2;

public final class SettingsCallback implements k_2 {
    public final Object second;
    public final int kind;
    public final Object first;

    /**
     * As in ScreenThunk, the first argument goes into second and the second argument into first.
     */
    public SettingsCallback(Object first, int kind, Object second) {
        this.kind = kind;
        this.second = first;
        this.first = second;
    }

    /**
     * A typed constructor for kind 1 that puts the view model in second and the state in first,
     * matching the casts in case 1.
     */
    public SettingsCallback(SettingsViewModel first, a0_2 second) {
        this.kind = 1;
        this.first = second;
        this.second = first;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                String str = (String) obj;
                return ChatScreenKt.onDraftChanged((ChatViewModel) this.second, (a0_2) this.first, str);
            }
            case 1: {
                String newName = (String) obj;
                return SettingsScreenKt.onDisplayNameChanged((a0_2) this.first, (SettingsViewModel) this.second, newName);
            }
            default: {
                a_2 activityResult = (a_2) obj;
                return SettingsScreenKt.onHiddenFolderResult((SettingsViewModel) this.second, (Context) this.first, activityResult);
            }
        }
    }
}
