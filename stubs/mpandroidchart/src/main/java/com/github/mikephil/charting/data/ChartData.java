// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

/** The data sets that one chart shows. */
public abstract class ChartData<S extends DataSet<?>> {
    private final List<S> dataSets;

    @SafeVarargs
    protected ChartData(S... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public List<S> getDataSets() {
        return dataSets;
    }

    /** Total number of entries over all data sets. */
    public int getEntryCount() {
        int count = 0;
        for (S set : dataSets) count += set.getEntryCount();
        return count;
    }
}
