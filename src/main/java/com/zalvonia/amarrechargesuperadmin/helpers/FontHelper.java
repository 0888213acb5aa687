/*
 * Sets one typeface on every TextView in a view tree by walking the tree recursively. The typeface
 * is either the Bangla font, held in a static field for the whole process, or Typeface.DEFAULT.
 * applyBanglaFont loads the font through loadBanglaFont on first use, so callers do not need to
 * load it first.
 */
package com.zalvonia.amarrechargesuperadmin.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.zalvonia.amarrechargesuperadmin.R;

/**
 * Switches every TextView under a view (buttons and edit texts included) between the Bangla font
 * and the default one. The Bangla font is loaded once and kept for the process.
 */
public class FontHelper {
    private static Typeface banglaFont;

    public static void loadBanglaFont(Context context) {
        // Once a font is cached, later calls return at once, so the resource is read only until
        // the first load succeeds.
        if (banglaFont != null) return;
        banglaFont = ResourcesCompat.getFont(context, R.font.kalpurush);
    }

    public static void applyBanglaFont(Context context, View root) {
        loadBanglaFont(context);
        applyTypeface(root, banglaFont);
    }

    public static void resetDefaultFont(View root) {
        applyTypeface(root, Typeface.DEFAULT);
    }

    private static void applyTypeface(View view, Typeface typeface) {
        // TextView is tested before ViewGroup. Subclasses such as Button and EditText match here,
        // and views that are neither, such as ImageView, are left unchanged.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTypeface(group.getChildAt(i), typeface);
            }
        }
    }
}
