// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

/** Keeps its data and settings; lays out the plot from the entries, has the subclass draw the data, then draws the x labels below. */
public abstract class Chart<D extends ChartData<?>> extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private D data;
    /** Layout of the current draw: pixels per dp, lowest x and y, left and bottom edges, pixels per x and y unit. */
    protected float dp, minX, minY, left, bottom, sx, sy;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(D data) {
        this.data = data;
    }

    public D getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** How far each entry reaches either side of its x value, in x units. */
    protected float entryHalfWidth() {
        return 0f;
    }

    /** Room left at each side of the plot, in dp. */
    protected float sideMargin() {
        return 16f;
    }

    /** Draws the data sets into the layout of the current draw. */
    protected abstract void drawData(Canvas canvas);

    protected float xPos(float x) {
        return left + (x - minX) * sx;
    }

    protected float yPos(float y) {
        return bottom - (y - minY) * sy;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing when there is no data or no entry, whereas MPAndroidChart shows its
        // no-data text when no data is set.
        if (data == null || data.getEntryCount() == 0) return;
        float half = entryHalfWidth();
        float maxX = -Float.MAX_VALUE, maxY = 0f;
        minX = Float.MAX_VALUE;
        minY = 0f;
        for (DataSet<?> set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                minX = Math.min(minX, e.getX() - half);
                maxX = Math.max(maxX, e.getX() + half);
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        dp = getResources().getDisplayMetrics().density;
        float angle = xAxis.getLabelRotationAngle();
        left = getPaddingLeft() + sideMargin() * dp;
        float right = getWidth() - getPaddingRight() - sideMargin() * dp;
        float top = getPaddingTop() + 16 * dp;
        // A fixed 16 or 48 dp is kept below the plot for the x labels, where MPAndroidChart
        // measures the labels.
        bottom = getHeight() - getPaddingBottom() - (angle == 0 ? 16 : 48) * dp;
        sx = (right - left) / Math.max(maxX - minX, 1f);
        sy = (bottom - top) / Math.max(maxY - minY, 1f);
        paint.setTextSize(10 * dp);
        // Only the data and the x labels are drawn: no description, legend, y-axis labels or grid,
        // unlike MPAndroidChart.
        drawData(canvas);

        paint.setColor(xAxis.getTextColor());
        paint.setTextAlign(angle == 0 ? Paint.Align.CENTER : Paint.Align.RIGHT);
        float step = xAxis.getGranularity() > 0 ? xAxis.getGranularity() : 1f;
        for (float v = (float) Math.ceil(minX); v <= maxX; v += step) {
            String label = xAxis.getValueFormatter() != null ? xAxis.getValueFormatter().getFormattedValue(v) : String.valueOf(Math.round(v));
            float x = xPos(v), y = bottom + 14 * dp;
            canvas.save();
            canvas.rotate(angle, x, y);
            canvas.drawText(label, x, y, paint);
            canvas.restore();
        }
    }
}
