// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/** The entries and colour that every kind of data set keeps (the label is not drawn). */
public abstract class DataSet<E extends Entry> {
    private final List<E> entries;
    /**
     * Plain blue here, while MPAndroidChart's default colour is a light blue.
     */
    private int color = Color.BLUE;

    public DataSet(List<E> entries, String label) {
        this.entries = entries;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public E getEntryForIndex(int index) {
        return entries.get(index);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
