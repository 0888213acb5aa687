/*
 * Shows a branded splash screen, then opens LoginActivity exactly once. The business name and logo
 * cached in SharedPrefManager are shown at once while a request for super admin data runs. If that
 * request returns status 1, it stores the fresh name and logo and redraws them. Navigation is
 * driven by the logo fade-in: when it ends, a 2000 ms post calls startLoginActivityOnce, which a
 * flag and lifecycle checks limit to one launch. Navigation does not wait for the request's
 * response.
 */
package com.zalvonia.amarrechargesuperadmin;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvonia.amarrechargesuperadmin.api.ApiManager;
import com.zalvonia.amarrechargesuperadmin.api.ApiRequest;
import com.zalvonia.amarrechargesuperadmin.helpers.SharedPrefManager;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {

    private ImageView logo;
    private TextView
            appVersion_text,
            tvAppName,
            tvCopyright;

    /**
     * Set just before the login launch, so a second call to startLoginActivityOnce opens nothing.
     */
    private boolean hasStartedLogin = false;
    private ApiManager apiManager;
    private SharedPrefManager sharedPrefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        appVersion_text = findViewById(R.id.tvVersion);
        tvAppName = findViewById(R.id.tvAppName);
        tvCopyright = findViewById(R.id.tvCopyright);
        logo = findViewById(R.id.splash_logo);

        apiManager = new ApiManager(SplashScreen.this);
        sharedPrefManager = SharedPrefManager.getInstance(this);

        // ===== Set dynamic version =====
        setAppVersion();

        // ===== Start animations =====
        startAnimations();

        // Loading super admin data
        loadSuperAdminData();

        // Set status bar icons to dark (visible for light backgrounds)
        makeStatusBarIconsVisible();

        // Shows values cached by an earlier successful load. The network reply below may replace
        // them.
        if (!sharedPrefManager.getSuperAdminBusinessName().isEmpty()) {

            tvAppName.setText(sharedPrefManager.getSuperAdminBusinessName()+"\nSuper Admin");
            tvCopyright.setText("© 2026 " + sharedPrefManager.getSuperAdminBusinessName() + ". All rights reserved.");
        }
        if (!sharedPrefManager.getSuperAdminAppLogo().isEmpty()) {

            // The bundled logo is shown while loading and stays if the stored URL fails to load.
            Picasso.get().load(sharedPrefManager.getSuperAdminAppLogo()).placeholder(R.drawable.logo).error(R.drawable.logo).into(logo);
        }
    }

    // ===== Dynamic version name & number =====
    private void setAppVersion() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pInfo.versionName;

            int versionCode;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On API 28 and above, the long version code is cast to int; older versions use
                // the int field instead.
                versionCode = (int) pInfo.getLongVersionCode();
            } else {
                versionCode = pInfo.versionCode;
            }

            // For example, versionName 1.2 with code 5 shows Version 1.2 (5).
            appVersion_text.setText("Version " + versionName + " (" + versionCode + ")");
        } catch (Exception e) {
            // Any failure, such as the package lookup throwing, shows Version N/A instead.
            appVersion_text.setText("Version N/A");
        }
    }

    private void loadSuperAdminData() {
        Map<String, String> params = new HashMap<>();

        params.put("app_id", "YOUR_APP_ID");
        params.put("app_secret", "YOUR_APP_SECRET");

        apiManager.connect_to_server("get_super_admin_data_for_globally", params, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String responseObj) {
                try {
                    JSONObject jsonResponse = new JSONObject(responseObj);

                    // A missing status counts as 0, so the data is only read when the server sends
                    // exactly 1.
                    boolean status = jsonResponse.optInt("status", 0) == 1;

                    if (status) {

                        // getJSONObject throws if data, super_admin or app is missing. The catch
                        // below then logs it, and the cached values stay on screen.
                        JSONObject superAdminData = jsonResponse.getJSONObject("data").getJSONObject("super_admin");
                        JSONObject appsData = jsonResponse.getJSONObject("data").getJSONObject("app");

                        String business_name = superAdminData.optString("business_name", "");
                        String app_logo = appsData.optString("logo", "");

                        sharedPrefManager.setSuperAdminBusinessName(business_name);
                        sharedPrefManager.setSuperAdminAppLogo(app_logo);

                        // When the stored name reads back empty, the redraw is skipped and the
                        // text set in onCreate stays.
                        if (!sharedPrefManager.getSuperAdminBusinessName().isEmpty()) {
                            tvAppName.setText(business_name + "\nSuper Admin");
                            tvCopyright.setText("© 2026 " + business_name + ". All rights reserved.");

                            // The new logo is only loaded inside this name check, so a logo
                            // arriving with an empty name is stored but not shown here.
                            Picasso.get().load(app_logo).placeholder(R.drawable.logo).error(R.drawable.logo).into(logo);

                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Errors are ignored; the splash still moves on to login through the animation timer.
            @Override
            public void onError(String error) {

            }
        });
    }


    // ===== Start splash animations =====
    private void startAnimations() {
        Animation logoFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        Animation appNameSlide = AnimationUtils.loadAnimation(this, R.anim.slide_up_fade_in);

        logo.startAnimation(logoFadeIn);
        tvAppName.startAnimation(appNameSlide);

        logoFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Navigation waits 2000 ms after the fade-in ends, so the splash lasts the fade
                // duration plus two seconds.
                logo.postDelayed(() -> startLoginActivityOnce(), 2000);
            }
        });
    }

    private void startLoginActivityOnce() {
        // A screen left or recreated during the delay opens nothing.
        if (!hasStartedLogin && !isFinishing() && !isDestroyed()) {
            hasStartedLogin = true;
            startActivity(new Intent(SplashScreen.this, LoginActivity.class));
            // Uses a fade transition for the handoff. finish removes the splash so pressing back
            // from login does not return here.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }

    // ===== Status bar icons visible =====
    private void makeStatusBarIconsVisible() {
        Window window = getWindow();
        // A white status bar with the light-appearance flag makes the system icons dark. On API 30
        // and above the insets controller sets the flag; older versions OR it into the existing
        // visibility bits so other flags are kept.
        window.setStatusBarColor(getColor(android.R.color.white));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.getInsetsController().setSystemBarsAppearance(
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            );
        } else {
            window.getDecorView().setSystemUiVisibility(
                    window.getDecorView().getSystemUiVisibility() |
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            );
        }
    }
}
