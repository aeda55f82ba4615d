/*
 * Holds an enabled flag together with an onToggle callback, both final and set only by the
 * constructor.
 */
package animation;

import w4.n_2;

public final class ToggleHolder {
    public final boolean enabled;
    public final n_2 onToggle;

    public ToggleHolder(boolean enabled, n_2 function2) {
        this.enabled = enabled;
        this.onToggle = function2;
    }
}
