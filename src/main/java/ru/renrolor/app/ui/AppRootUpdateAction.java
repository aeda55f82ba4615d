/*
 * Serves two unrelated callbacks, so the captured owner and context fields are typed Object and
 * cast back per mode. Mode 0 builds the navigation graph from a G_2 argument; any other mode hands
 * an a_2 result, with the captured state, to onUpdateActivityResult.
 */
package ru.renrolor.app.ui;

import H1.G_2;
import H1.I_2;

import S.a0_2;

import T5.e_2;

import f.a_2;

import android.content.Context;

import kotlin.jvm.functions.Function1;

import ru.renrolor.app.update.AppUpdateChecker;
import ru.renrolor.app.update.UpdatePromptHostKt;

public final class AppRootUpdateAction implements Function1 {
    public final int mode;
    public final Object owner;
    public final Object context;
    public final a0_2 state;

    /**
     * The caller must pair owner and context with the mode, an e_2 and an I_2 for mode 0 or an
     * AppUpdateChecker and a Context otherwise; a mismatch fails the cast only when invoke runs.
     */
    public AppRootUpdateAction(Object owner, Object context, a0_2 state, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.context = context;
        this.state = state;
    }

    @Override
    public final Object invoke(Object o) {
        switch (mode) {
            case 0: {
                G_2 scope = (G_2) o;
                return AppRootKt.buildNavGraph((e_2) owner, (I_2) context, state, scope);
            }
            default: {
                a_2 result = (a_2) o;
                return UpdatePromptHostKt.onUpdateActivityResult((AppUpdateChecker) owner, (Context) context, state, result);
            }
        }
    }
}
