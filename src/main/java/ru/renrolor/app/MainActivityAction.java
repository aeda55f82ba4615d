/*
 * Wraps a deferred call that, when invoked with no arguments, passes the captured boolean to the
 * activity's applySecureFlagAction and then returns Unit.
 */
package ru.renrolor.app;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MainActivityAction implements Function0 {
    public final boolean enabled;
    public final MainActivity activity;

    public MainActivityAction(MainActivity activity, boolean enabled) {
        this.enabled = enabled;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        activity.applySecureFlagAction(enabled);
        return Unit.INSTANCE;
    }
}
