/*
 * Lets ViewModelProvider build MainViewModel with the Context this factory holds, and refuses with
 * IllegalArgumentException any requested class that MainViewModel is not assignable to.
 */
package com.zalvonia.amarrechargesuperadmin.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Builds MainViewModel, whose only constructor takes a Context, for ViewModelProvider.
 */
public class MainViewModelFactory implements ViewModelProvider.Factory {
    private final Context context;

    public MainViewModelFactory(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(MainViewModel.class)) {
            // The unchecked cast holds because modelClass is MainViewModel itself or one of its
            // supertypes.
            return (T) new MainViewModel(context);
        }
        throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
    }
}
