/*
 * Passes two String arguments, together with the captured I_2 value, to one of two AppRoot
 * helpers: openWithArgs for mode 0 and navigateWithArgs for any other mode.
 */
package ru.renrolor.app.ui;

import H1.I_2;

import kotlin.jvm.functions.Function2;

public final class AppRootTextAction implements Function2 {
    public final int mode;
    public final I_2 scope;

    public AppRootTextAction(I_2 scope, int mode) {
        this.mode = mode;
        this.scope = scope;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        String first = (String) o;
        String second = (String) o1;
        switch (mode) {
            case 0:
                return AppRootKt$AppRoot$2$1$1$2.openWithArgs(scope, first, second);
            default:
                return AppRootKt$AppRoot$2$1$1$3.navigateWithArgs(scope, first, second);
        }
    }
}
