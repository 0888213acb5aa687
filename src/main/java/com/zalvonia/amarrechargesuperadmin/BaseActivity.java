/*
 * Base activity that other screens extend for shared language, font, connectivity and
 * pull-to-refresh behaviour. attachBaseContext wraps the context with the saved language before
 * anything is inflated. onCreate adds the theme listener, shows a no-internet dialog when offline
 * and starts watching the default network, and onDestroy undoes both registrations. Fonts are
 * applied after the first layout pass, and onResume reapplies language and font when the
 * "langChanged" flag in "AppPrefs" is set. Subclasses receive refresh results by overriding the
 * two empty swipe hooks.
 */
package com.zalvonia.amarrechargesuperadmin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvonia.amarrechargesuperadmin.app.PremiumDialog;
import com.zalvonia.amarrechargesuperadmin.helpers.FontHelper;
import com.zalvonia.amarrechargesuperadmin.helpers.LanguageHelper;
import com.zalvonia.amarrechargesuperadmin.helpers.SharedPrefManager;
import com.zalvonia.amarrechargesuperadmin.helpers.ThemeNotifier;
import com.zalvonia.amarrechargesuperadmin.utils.AppDataManager;
import com.zalvonia.amarrechargesuperadmin.utils.MainViewModel;

@SuppressWarnings("deprecation")
public class BaseActivity extends AppCompatActivity implements ThemeNotifier.ThemeListener {

    protected static int status = -2;

    private SharedPrefManager sharedPrefManager;
    private PremiumDialog dialog;
    private ConnectivityManager connectivityManager;
    /**
     * Kept so onDestroy can unregister this exact callback instance; null when none is registered.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Read straight from SharedPreferences because this runs before onCreate, when
        // sharedPrefManager is not yet set; the default language is "en".
        SharedPreferences prefs = newBase.getSharedPreferences("AppPrefs", MODE_PRIVATE);
        String lang = prefs.getString("AppLang", "en");
        // All later resource lookups resolve against this wrapped context, so the language has to
        // be chosen here rather than in onCreate.
        super.attachBaseContext(LanguageHelper.updateContext(newBase, lang));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before isInternetAvailable and registerNetworkCallback run, because both
        // return early when it is null.
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        dialog = new PremiumDialog(this);

        // ✅ Register Theme Listener
        ThemeNotifier.getInstance().addListener(this);

        sharedPrefManager = SharedPrefManager.getInstance(this);

        // Internet check
        if (!isInternetAvailable()) {
            showNoInternetDialog();
        }

        registerNetworkCallback();
        logLifecycle("onCreate");
        // Posted so it runs after the whole onCreate chain, by which time a subclass has set its
        // content view for the font pass to walk.
        getWindow().getDecorView().post(this::applyFont);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logLifecycle("onDestroy");

        // ✅ Unregister Theme Listener
        ThemeNotifier.getInstance().removeListener(this);

        // Stop network callbacks for this destroyed activity
        if (connectivityManager != null && networkCallback != null) {
            // The platform throws if the callback is not registered, so the call is guarded and
            // the field is cleared either way.
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception ignored) {
            }
            networkCallback = null;
        }
    }

    // --------------------------------------------------
    // Theme Callback (default no-op)
    // --------------------------------------------------
    @SuppressWarnings({"EmptyMethod"})
    @Override
    public void onThemeChanged() {
    }

    // --------------------------------------------------
    // Redirect
    // --------------------------------------------------
    private void redirectToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    // --------------------------------------------------
    // Internet
    // --------------------------------------------------
    public boolean isInternetAvailable() {
        // Only the transport is checked, not whether the network actually reaches the internet; a
        // network with only another transport, such as Bluetooth, reports false.
        if (connectivityManager == null) return false;

        Network network = connectivityManager.getActiveNetwork();
        if (network == null) return false;

        NetworkCapabilities caps =
                connectivityManager.getNetworkCapabilities(network);

        return caps != null && (
                caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        );
    }

    private void showNoInternetDialog() {
        dialog.noInternetDialog(
                getString(R.string.no_internet_title),
                getString(R.string.no_internet_message),
                getString(R.string.no_internet_retry),
                v -> {
                    // Climbs two parents from the retry button to reach the dialog view that holds
                    // tvMessage, so this depends on that nesting in the dialog layout.
                    View view = (View) v.getParent().getParent();
                    TextView tvMessage = view.findViewById(R.id.tvMessage);

                    if (isInternetAvailable()) {
                        tvMessage.setText(getString(R.string.no_internet_retry_success));
                        // After a successful retry the success message stays for one second, then
                        // the activity recreates to reload its content.
                        view.postDelayed(() -> {
                            if (v.getContext() instanceof BaseActivity) {
                                ((BaseActivity) v.getContext()).recreate();
                            }
                        }, 1000);
                    } else {
                        tvMessage.setText(getString(R.string.no_internet_retry_failed));
                    }
                },
                getString(R.string.no_internet_close),
                v -> finish()
        );
    }

    // --------------------------------------------------
    // Swipe Refresh
    // --------------------------------------------------
    protected void swipeRefresh(
            SwipeRefreshLayout swipeRefreshLayout,
            MainViewModel mainViewModel
    ) {
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(true);

            // Without a view model the spinner is simply cleared, so the gesture does nothing.
            if (mainViewModel != null) {
                mainViewModel.loadData(new AppDataManager.AppDataCallback() {
                    @Override
                    public void onSuccess(AppDataManager.AppDataBundle bundle) {
                        // The spinner stops before the hook runs, so subclass code sees the
                        // refresh as finished.
                        swipeRefreshLayout.setRefreshing(false);
                        onSwipeRefreshSuccess(bundle);
                    }

                    @Override
                    public void onError(String message) {
                        swipeRefreshLayout.setRefreshing(false);
                        onSwipeRefreshError(message);
                    }
                });
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Empty by default; subclasses override these to redraw with the new bundle or report the
     * error message.
     */
    protected void onSwipeRefreshSuccess(AppDataManager.AppDataBundle bundle) {
    }

    protected void onSwipeRefreshError(String message) {
    }

    // --------------------------------------------------
    // Network Callback
    // --------------------------------------------------
    private void registerNetworkCallback() {
        if (connectivityManager == null) return;

        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Network callbacks do not arrive on the UI thread, so the dialog work is posted
                // to it.
                runOnUiThread(() -> {
                    if (dialog != null && dialog.isShowingNoInternetDialog()) {
                        dialog.dismissDialogNoInternetDialog();
                    }
                });
            }

            @Override
            public void onLost(Network network) {
                // Fires each time the default network drops, so every loss shows the dialog again.
                runOnUiThread(() -> showNoInternetDialog());
            }
        };

        // Only the system default network is tracked, so onLost means the network currently in use
        // went away.
        connectivityManager.registerDefaultNetworkCallback(networkCallback);
    }

    // --------------------------------------------------
    // Font
    // --------------------------------------------------
    private void applyFont() {
        SharedPreferences prefs = getSharedPreferences("AppPrefs", MODE_PRIVATE);
        String lang = prefs.getString("AppLang", "en");

        View root = getWindow().getDecorView().getRootView();

        // Only "bn" loads and applies the Bangla font; any other language code resets the views to
        // the default font.
        if ("bn".equals(lang)) {
            FontHelper.loadBanglaFont(this);
            FontHelper.applyBanglaFont(this, root);
        } else {
            FontHelper.resetDefaultFont(root);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        logLifecycle("onResume");

        SharedPreferences sp = getSharedPreferences("AppPrefs", MODE_PRIVATE);
        // Reading and then clearing the flag means a language change is applied only once, by
        // whichever screen resumes first.
        boolean changed = sp.getBoolean("langChanged", false);

        if (changed) {
            sp.edit().putBoolean("langChanged", false).apply();

            String lang = sp.getString("AppLang", "en");
            LanguageHelper.applyLanguage(this, lang);
            getWindow().getDecorView().post(this::applyFont);
        }
    }

    protected boolean shouldCheckLogin() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        logLifecycle("onStart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        logLifecycle("onPause");
    }

    private void logLifecycle(String method) {
        // Writes to standard output and tags each line with the concrete subclass's simple name,
        // so logs from different screens can be told apart.
        System.out.println("[" + getClass().getSimpleName() + "] → " + method);
    }
}
