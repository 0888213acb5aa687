/*
 * Holds the latest AppDataBundle in LiveData and keeps it fresh by polling. The constructor loads
 * once immediately, then a main-looper Runnable reloads every 5000 ms and reschedules itself until
 * onCleared removes it. A successful load is posted when there is no value yet or when
 * AppDataBundle.equals finds it different, so observers aren't notified for unchanged data. Errors
 * reach only an explicitly passed callback.
 */
package com.zalvonia.amarrechargesuperadmin.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class MainViewModel extends ViewModel {
    private final MutableLiveData<AppDataManager.AppDataBundle> liveData = new MutableLiveData<>();
    private final AppRepository repository;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refreshRunnable;
    /**
     * Milliseconds, as Handler.postDelayed expects; the first timed refresh runs 5 s after
     * construction, following the immediate load.
     */
    private static final int REFRESH_INTERVAL = 5000;

    public MainViewModel(Context context) {
        repository = new AppRepository(context);
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                loadData(null);
                handler.postDelayed(this, REFRESH_INTERVAL);
            }
        };
        loadData(null);
        startAutoRefresh();
    }

    public LiveData<AppDataManager.AppDataBundle> getLiveData() {
        return liveData;
    }

    public void loadData(AppDataManager.AppDataCallback callback) {
        repository.loadAll(new AppDataManager.AppDataCallback() {
            @Override
            public void onSuccess(AppDataManager.AppDataBundle data) {
                if (liveData.getValue() == null || !liveData.getValue().equals(data)) {
                    liveData.postValue(data);
                }
                if (callback != null) callback.onSuccess(data);
            }

            @Override
            public void onError(String error) {
                // Auto-refresh passes a null callback, so its errors are dropped and liveData
                // keeps its last value.
                if (callback != null) callback.onError(error);
            }
        });
    }

    public void startAutoRefresh() {
        handler.postDelayed(refreshRunnable, REFRESH_INTERVAL);
    }

    @Override
    protected void onCleared() {
        handler.removeCallbacks(refreshRunnable);
        super.onCleared();
    }
}
