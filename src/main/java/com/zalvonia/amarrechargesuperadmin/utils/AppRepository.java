/*
 * Forwards load requests to the shared AppDataManager singleton; AppDataManager.init must have run
 * before construction, or getInstance throws.
 */
package com.zalvonia.amarrechargesuperadmin.utils;

import android.content.Context;

public class AppRepository {
    private final AppDataManager dataManager;

    public AppRepository(Context context) {
        dataManager = AppDataManager.getInstance();
    }

    public void loadAll(AppDataManager.AppDataCallback callback) {
        dataManager.loadAllAppData(callback);
    }
}
