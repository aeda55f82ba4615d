/*
 * Turns a permission-result map into a call to onCallPermissionsResult. It carries the context, a
 * state holder, the call controller and three strings captured when the callback is built.
 */
package ru.renrolor.app.ui.screens;

import S.a0_2;

import android.content.Context;

import java.util.Map;

import ru.renrolor.app.calls.CallController;

import w4.k_2;

public final class ChatScreenCallback implements k_2 {
    public final CallController callController;
    public final Context context;
    public final String localPeerId;
    public final String remotePeerId;
    public final a0_2 startSoloAfterPermission;
    public final String startWithVideo;

    public ChatScreenCallback(Context context, a0_2 mutableState, CallController callController, String str, String str2, String str3) {
        this.context = context;
        this.startSoloAfterPermission = mutableState;
        this.callController = callController;
        this.localPeerId = str;
        this.remotePeerId = str2;
        this.startWithVideo = str3;
    }

    @Override
    public final Object invoke(Object obj) {
        // The raw Map cast checks neither key nor value types, and an argument that is not a Map
        // throws ClassCastException.
        Map results = (Map) obj;
        return ChatScreenKt.onCallPermissionsResult(
                context, startSoloAfterPermission, callController, localPeerId, remotePeerId, startWithVideo, results);
    }
}
