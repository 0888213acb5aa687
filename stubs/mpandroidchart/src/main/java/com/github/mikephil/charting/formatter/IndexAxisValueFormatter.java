// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project.
package com.github.mikephil.charting.formatter;

import java.util.Collection;

/** Maps an x value to the label at that index; no label for an index out of range. */
public class IndexAxisValueFormatter {
    private final String[] values;

    public IndexAxisValueFormatter(String[] values) {
        this.values = values;
    }

    public IndexAxisValueFormatter(Collection<String> values) {
        this.values = values.toArray(new String[0]);
    }

    public String getFormattedValue(float value) {
        int index = Math.round(value);
        // Here 1.6 gives values[2], while MPAndroidChart gives no label for a value that is not
        // whole.
        return index >= 0 && index < values.length ? values[index] : "";
    }
}
