// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/** Draws each entry as a solid bar with its value above it, and the x labels below. */
public class BarChart extends Chart<BarData> {
    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float entryHalfWidth() {
        // Bars always fit inside the x range here, as if setFitBars(true) were on; MPAndroidChart
        // cuts off the outer halves of the end bars unless fitBars is set.
        return getData().getBarWidth() / 2;
    }

    @Override
    protected float sideMargin() {
        return 8f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = entryHalfWidth(), zero = bottom + minY * sy;
        paint.setTextAlign(Paint.Align.CENTER);
        for (BarDataSet set : getData().getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float x = xPos(e.getX()), y = yPos(e.getY());
                paint.setColor(set.getColor());
                canvas.drawRect(x - half * sx, Math.min(y, zero), x + half * sx, Math.max(y, zero), paint);
                paint.setColor(set.getValueTextColor());
                canvas.drawText(String.valueOf(e.getY()), x, y - 4 * dp, paint);
            }
        }
    }
}
