/*
 * Holds a Context and a variant. On invoke it treats its argument as an Intent and passes both to
 * one of two settings-screen launch routines.
 */
package ru.renrolor.app.ui.screens;

import android.content.Context;
import android.content.Intent;

import w4.k_2;

public final /* synthetic */ class SettingsIntentHandler implements k_2 {
    public final /* synthetic */ Context first;
    public final /* synthetic */ int variant;
    public /* synthetic */ SettingsIntentHandler(Context context, int variant) {
        this.variant = variant;
        this.first = context;
    }
    @Override
    public final Object invoke(Object obj) {
        // The cast runs before the switch, so a non-Intent argument fails with ClassCastException
        // whatever the variant. A null passes the cast and reaches the chosen routine.
        Intent intent = (Intent) obj;
        switch (this.variant) {
            case 0: return SettingsScreenKt$SettingsScreen$5$1.startIntent(first, intent);
            default: return SettingsScreenKt.launchIntent(first, intent);
        }
    }
}
