// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project.
package com.github.mikephil.charting.data;

public class LineData extends ChartData<LineDataSet> {
    public LineData(LineDataSet... dataSets) {
        super(dataSets);
    }

    /** Applies to every data set. */
    public void setDrawValues(boolean enabled) {
        for (LineDataSet set : getDataSets()) set.setDrawValues(enabled);
    }
}
