// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** The enabled flag (not drawn by this stand-in) and text colour that chart components share. */
public abstract class ComponentBase {
    private int textColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
