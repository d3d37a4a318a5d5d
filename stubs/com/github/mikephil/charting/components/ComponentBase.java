/*
 * Stand-in for the MPAndroidChart library, which no registry here serves: only the members this app
 * calls, written from its callers. Not the library; see the README.
 */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
