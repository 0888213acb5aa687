// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

public class XAxis extends ComponentBase {
    public enum XAxisPosition { TOP, BOTTOM }

    private float granularity = 1f;
    private float labelRotationAngle = 0f;
    private IndexAxisValueFormatter valueFormatter;

    /** The labels are always drawn below the plot; grid lines are not drawn. */
    public void setPosition(XAxisPosition position) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setLabelRotationAngle(float angle) {
        labelRotationAngle = angle;
    }

    public float getLabelRotationAngle() {
        return labelRotationAngle;
    }

    /**
     * Ignored here, unlike MPAndroidChart, which sets how many labels to draw; here the labels are
     * spaced by granularity.
     */
    public void setLabelCount(int count) {
    }

    public void setValueFormatter(IndexAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public IndexAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
