// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project.
package com.github.mikephil.charting.components;

/** The chart's description; this stand-in draws none. */
public class Description {
    public void setEnabled(boolean enabled) {
    }
}
