/*
 * Broadcasts a theme-change event with no arguments to registered listeners through one shared
 * instance, calling them in registration order on the thread that calls notifyThemeChanged.
 */
package com.zalvonia.amarrechargesuperadmin.helpers;

import java.util.ArrayList;
import java.util.List;

public class ThemeNotifier {
    private static ThemeNotifier instance;
    /**
     * Holds each listener until removeListener is called; a listener added twice is called twice.
     */
    private final List<ThemeListener> listeners = new ArrayList<>();

    public interface ThemeListener {
        void onThemeChanged();
    }

    public static ThemeNotifier getInstance() {
        if (instance == null) {
            instance = new ThemeNotifier();
        }
        return instance;
    }

    public void addListener(ThemeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ThemeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Iterates the live list, so a listener must not add or remove listeners inside
     * onThemeChanged, or ConcurrentModificationException is thrown.
     */
    public void notifyThemeChanged() {
        for (ThemeListener listener : listeners) {
            listener.onThemeChanged();
        }
    }
}
