/*
 * Switches the app locale to a language code in two ways. updateContext returns a new context
 * built from a copy of the configuration, while applyLanguage rewrites the configuration of the
 * existing resources. Both also set the JVM default locale, which affects later locale-sensitive
 * formatting across the whole process.
 */
package com.zalvonia.amarrechargesuperadmin.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Sets the app language from a code such as "en" or "bn". An empty or null code leaves the
 * current locale as it is.
 */
public class LanguageHelper {

    /**
     * Returns a context whose configuration uses the given language, for attachBaseContext.
     */
    public static Context updateContext(Context context, String lang) {
        if (lang == null || lang.isEmpty()) return context;

        Locale locale = new Locale(lang);
        Locale.setDefault(locale);

        // The configuration is copied, so the original context keeps its locale and only the
        // returned context carries the new one.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    /**
     * Updates the locale of the given context's resources in place.
     */
    @SuppressWarnings("deprecation")
    public static void applyLanguage(Context context, String lang) {
        if (lang == null || lang.isEmpty()) return;

        Locale locale = new Locale(lang);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
