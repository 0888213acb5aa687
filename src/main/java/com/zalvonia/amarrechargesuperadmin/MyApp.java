/*
 * Applies the saved user settings once per process start, before any activity is created. It
 * initialises AppDataManager, sets the global night mode from the saved dark flag, applies the
 * saved language and loads the Bangla font, so each screen opens with the chosen theme and
 * language.
 */
package com.zalvonia.amarrechargesuperadmin;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import com.zalvonia.amarrechargesuperadmin.helpers.FontHelper;
import com.zalvonia.amarrechargesuperadmin.helpers.LanguageHelper;
import com.zalvonia.amarrechargesuperadmin.helpers.SharedPrefManager;
import com.zalvonia.amarrechargesuperadmin.utils.AppDataManager;

public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        AppDataManager.init(this);

        // ===== Load saved preferences =====
        SharedPrefManager prefs =
                SharedPrefManager.getInstance(this);

        // Dark / Light mode
        AppCompatDelegate.setDefaultNightMode(
                prefs.isDark()
                        ? AppCompatDelegate.MODE_NIGHT_YES
                        : AppCompatDelegate.MODE_NIGHT_NO
        );

        // Language
        String savedLang = prefs.getAppLanguage();
        LanguageHelper.applyLanguage(this, savedLang);

        //Load font
        FontHelper.loadBanglaFont(this);
    }
}
