/*
 * Bridges a two-argument callback, taking an m_2 value and an Integer, to a restart function that
 * also gets the captured key. Mode 0 restarts AppRoot and any other mode restarts the update
 * prompt host.
 */
package ru.renrolor.app.ui;

import S.m_2;

import kotlin.jvm.functions.Function2;

import ru.renrolor.app.update.UpdatePromptHostKt;

public final class AppRootPairAction implements Function2 {
    public final int mode;
    public final int key;

    public AppRootPairAction(int key, int mode) {
        this.mode = mode;
        this.key = key;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        m_2 composer = (m_2) o;
        // Unboxing throws NullPointerException if the second argument is null.
        int intValue = (Integer) o1;
        switch (mode) {
            case 0:
                return AppRootKt.restartAppRoot(key, composer, intValue);
            default:
                return UpdatePromptHostKt.restartUpdatePromptHost(key, composer, intValue);
        }
    }
}
