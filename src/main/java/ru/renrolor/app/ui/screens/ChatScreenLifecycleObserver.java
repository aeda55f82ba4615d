/*
 * Forwards every lifecycle event from d to onLifecycleEvent, together with the chat id and context
 * given at construction.
 */
package ru.renrolor.app.ui.screens;

import android.content.Context;

public final class ChatScreenLifecycleObserver implements androidx.lifecycle.s_2 {
    public final Context context;
    public final String chatId;

    public ChatScreenLifecycleObserver(Context context, String chatId) {
        super();
        this.chatId = chatId;
        this.context = context;
    }

    @Override
    public final void d(androidx.lifecycle.u_2 source, androidx.lifecycle.n_2 event) {
        // The handler receives chat id, context, source and event, an order unlike the
        // constructor's.
        ChatScreenKt.onLifecycleEvent(chatId, context, source, event);
    }
}
