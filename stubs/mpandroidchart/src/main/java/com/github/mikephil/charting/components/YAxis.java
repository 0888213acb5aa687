// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project.
package com.github.mikephil.charting.components;

/** A y axis; this stand-in draws no axis lines or grid. */
public class YAxis extends ComponentBase {
    public void setDrawGridLines(boolean enabled) {
    }
}
