// Stand-in for MPAndroidChart's Description: the chart's description text switch (not drawn).
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
