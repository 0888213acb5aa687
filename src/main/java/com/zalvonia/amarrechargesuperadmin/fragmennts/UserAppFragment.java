/*
 * Shows the release details of one app package on an Android screen, and lets the user open a
 * new-release form or copy the APK link. onCreateView inflates the layout and builds the view
 * model through its factory. It then binds the views, wires the release button and
 * pull-to-refresh, and calls observeData. Each live-data change reads the details array held by
 * the AppDataManager singleton and cross-fades between the data layout and the empty layout. When
 * there is data, the first array element becomes an AppUpdateDetailsModel, which updateUI writes
 * into the views.
 */
package com.zalvonia.amarrechargesuperadmin.fragmennts;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.card.MaterialCardView;
import com.zalvonia.amarrechargesuperadmin.R;
import com.zalvonia.amarrechargesuperadmin.helpers.DateTimeHelper;
import com.zalvonia.amarrechargesuperadmin.models.AppUpdateDetailsModel;
import com.zalvonia.amarrechargesuperadmin.utils.AppDataManager;
import com.zalvonia.amarrechargesuperadmin.utils.MainViewModel;
import com.zalvonia.amarrechargesuperadmin.utils.MainViewModelFactory;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAppFragment extends Fragment {

    private MainViewModel viewModel;
    /**
     * Package name handed to the release screen under the "User_App" key. It is public, so it can
     * be changed before the button is tapped.
     */
    public String user_app_package_name = "com.zalvonia.amarrechargebd";

    // --- UI Components ---
    private MaterialCardView btnCreateNewRelese;
    private LinearLayout userAppDataLayout;
    private LinearLayout notAppDataLayout;

    // ===== Header UI =====
    private ImageView appLogoImageView;
    private TextView tvPackageName;
    private TextView tvAppName;
    private TextView tvVersionCode;
    private TextView tvVersionName;
    private TextView tvUpdateStatus;
    private TextView productionStatus;

    // ===== Update Info UI =====
    private TextView tvUpdateTitle;
    private TextView tvUpdateMessage;
    private TextView tvReleaseDate;
    private TextView tvApkSize;
    private TextView tvForceUpdate;
    private TextView tvTargetSDK;
    private TextView tvAppUrl;

    // ===== Metadata UI =====
    private TextView tvReleasedBy;
    private TextView tvPriority;
    private TextView tvDownloadCount;
    private TextView tvActiveUsers;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MaterialCardView copyAppUrlCard;
    /**
     * The bundle and the release fragment are created once per view creation and reused on every
     * button tap.
     */
    private Bundle bundle;
    private ReleaseAppFragment releaseAppFragment;

    /**
     * Holds the latest parsed release. It stays null until the first successful load, and updateUI
     * returns early while it is null.
     */
    private AppUpdateDetailsModel appUpdateDetailsModel;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_app, container, false);


        MainViewModelFactory factory = new MainViewModelFactory(getContext());
        // The provider is scoped to this fragment, so the same MainViewModel instance is returned
        // for as long as the fragment lives.
        viewModel = new ViewModelProvider(this, factory).get(MainViewModel.class);


        // --- Find Views ---
        btnCreateNewRelese = view.findViewById(R.id.btnCreateNewReleseUserAPP);
        userAppDataLayout = view.findViewById(R.id.userAppDataLayout);
        notAppDataLayout = view.findViewById(R.id.notAppDataLayout);

        // Header UI
        appLogoImageView = view.findViewById(R.id.appLogoImageView);
        tvPackageName = view.findViewById(R.id.tvPackageName);
        tvAppName = view.findViewById(R.id.tvAppName);
        tvVersionCode = view.findViewById(R.id.tvVersionCode);
        tvVersionName = view.findViewById(R.id.tvVersionName);
        tvUpdateStatus = view.findViewById(R.id.updateStatus);
        productionStatus = view.findViewById(R.id.productionStatus);

        // Update Info UI
        tvUpdateTitle = view.findViewById(R.id.tvUpdateTitle);
        tvUpdateMessage = view.findViewById(R.id.tvUpdateMessage);
        tvReleaseDate = view.findViewById(R.id.tvReleaseDate);
        tvApkSize = view.findViewById(R.id.tvApkSize);
        tvForceUpdate = view.findViewById(R.id.tvForceUpdate);
        tvTargetSDK = view.findViewById(R.id.tvTargetSDK);
        tvAppUrl = view.findViewById(R.id.tvAppUrl);

        // Metadata UI
        tvReleasedBy = view.findViewById(R.id.tvReleasedBy);
        tvPriority = view.findViewById(R.id.tvPriority);
        tvDownloadCount = view.findViewById(R.id.tvDownloadCount);
        tvActiveUsers = view.findViewById(R.id.tvActiveUsers);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        copyAppUrlCard = view.findViewById(R.id.copyAppUrlCard);

        bundle = new Bundle();
        releaseAppFragment = new ReleaseAppFragment();

        // Puts the package name into the shared bundle, sets it as the release fragment's
        // arguments, and swaps that fragment into the activity container. Because of the
        // back-stack entry, Back returns to this screen.
        btnCreateNewRelese.setOnClickListener(v -> {

            bundle.putString("User_App", user_app_package_name);
            releaseAppFragment.setArguments(bundle);

            getParentFragmentManager()
                    .beginTransaction()
                    .replace(
                            R.id.fragmentContainerUpdateAppActivity,
                            releaseAppFragment
                    )
                    .addToBackStack(null)
                    .commit();
        });

        // --- Observe/Handle Data ---
        swipeRefreshLayout.setOnRefreshListener(() -> {

            // The spinner is cleared right after observeData returns, not when fresh data arrives.
            observeData();
            swipeRefreshLayout.setRefreshing(false);
        });

        // Initial load; without this the screen would stay blank until the user pulls to refresh.
        observeData();

        return view;
    }

    // ===============================
    // Data Observer (Standard MVVM)
    // ===============================
    private void observeData() {
        // Skip if the view model is not initialized
        if (viewModel == null) return;

        // The observer is bound to the view lifecycle, so it stops receiving updates once the view
        // is destroyed. The emitted value only acts as a trigger and a null check, while the shown
        // data comes from the singleton.
        viewModel.getLiveData().observe(getViewLifecycleOwner(), data -> {
            try {

                // The array may hold no element, in which case the empty layout is shown instead
                // of parsing.
                JSONArray userAppArray = AppDataManager.getInstance().getUser_app_details();

                // A null value, a missing array or an empty array all show the "no data"
                // layout.
                if (data != null && userAppArray != null && userAppArray.length() != 0) {
                    crossFade(userAppDataLayout, notAppDataLayout);
                    loadAppUpdateDetails(userAppArray);
                } else {
                    crossFade(notAppDataLayout, userAppDataLayout);
                }
            } catch (Exception e) {
                e.printStackTrace();
                crossFade(notAppDataLayout, userAppDataLayout);
            }
        });
    }

// ===============================
// Cross-Fade Animation Logic
// ===============================
private void crossFade(View showView, View hideView) {
    // Alpha is set to zero before the view is made visible, so it fades in from transparent
    // instead of flashing at full opacity. A view hidden earlier is left at alpha zero, and this
    // reset plus the fade back to one makes it reusable.
    showView.setAlpha(0f);
    showView.setVisibility(View.VISIBLE);

    showView.animate().alpha(1f).setDuration(150).start();
    // The hidden view becomes GONE only after its 150 ms fade ends, so it stops taking layout
    // space without cutting the animation short.
    hideView.animate().alpha(0f).setDuration(150).withEndAction(() -> {
        hideView.setVisibility(View.GONE);
    }).start();
}

    // ===============================
    // MAIN METHOD: Load JSON
    // ===============================
    private void loadAppUpdateDetails(JSONArray dataArray) {
        try {
            // Only the first element is used. The caller has already made sure the array is not
            // empty, so getJSONObject throws only when that element is not an object.
            JSONObject apiData = dataArray.getJSONObject(0);

            // Missing keys do not throw: optInt gives 0 and optString gives an empty string. A
            // release without a title therefore shows an empty field, and one without is_force
            // counts as not forced.
            appUpdateDetailsModel = new AppUpdateDetailsModel(
                    apiData.optInt("id"),
                    apiData.optString("package_name"),
                    apiData.optString("app_name"),
                    apiData.optInt("version_code"),
                    apiData.optString("version_name"),
                    apiData.optString("update_status"),
                    apiData.optString("production_status"),
                    apiData.optString("apk_url"),
                    apiData.optString("apk_size"),
                    apiData.optInt("sdk_version"),
                    apiData.optString("update_title"),
                    apiData.optString("update_message"),
                    apiData.optString("release_by"),
                    apiData.optString("priority"),
                    apiData.optInt("is_force"),
                    apiData.optString("target_app"),
                    apiData.optInt("update_user"),
                    apiData.optString("logo"),
                    apiData.optString("created_at"),
                    apiData.optString("updated_at")
            );

            // UI update call here
            updateUI();

        } catch (JSONException e) {
            // On a parse failure the previous model and view contents stay as they were, even
            // though the data layout has already been faded in.
            e.printStackTrace();
        }
    }

    // ===============================
    // UI UPDATE METHOD
    // ===============================
    private void updateUI() {
        if (appUpdateDetailsModel == null) return;

        // App Logo Loading Logic
        String url = appUpdateDetailsModel.logo();
        // An empty logo URL skips loading, so the image view keeps whatever it showed before.
        // Otherwise Picasso shows the placeholder while loading and the lock icon if loading
        // fails, and fit plus centerCrop scale the image to the view bounds.
        if (url != null && !url.isEmpty()) {
            Picasso.get()
                    .load(url)
                    .placeholder(R.drawable.logo) // Loading e dekhabe
                    .error(R.drawable.shield_lock_24px)       // Error hole ei icon dekhabe
                    .fit()
                    .centerCrop()
                    .into(appLogoImageView);
        }

        // --- Header ---
        tvAppName.setText(appUpdateDetailsModel.app_name() != null ?  appUpdateDetailsModel.app_name(): "App Name");
        tvPackageName.setText(appUpdateDetailsModel.package_name() != null ? appUpdateDetailsModel.package_name() : "No Package Name");
        tvVersionCode.setText("Version Code   : " + appUpdateDetailsModel.version_code());
        tvVersionName.setText("Version Name : " + (appUpdateDetailsModel.version_name() != null ? appUpdateDetailsModel.version_name() : ""));

        // The match ignores case, so "live" or "LIVE" gets the verified colour. Every other value,
        // including an empty one, is still shown but gets the unverified colour.
        if (appUpdateDetailsModel.update_status() != null && appUpdateDetailsModel.update_status().equalsIgnoreCase("Live")) {
            tvUpdateStatus.setText(appUpdateDetailsModel.update_status());
            tvUpdateStatus.setTextColor(getResources().getColor(R.color.status_verified));

        } else {
            tvUpdateStatus.setText(appUpdateDetailsModel.update_status());
            tvUpdateStatus.setTextColor(getResources().getColor(R.color.status_unverified));
        }

        // Same rule as the update status, but keyed on "Active".
        if (appUpdateDetailsModel.production_status() != null && appUpdateDetailsModel.production_status().equalsIgnoreCase("Active")) {
            productionStatus.setText(appUpdateDetailsModel.production_status());
            productionStatus.setTextColor(getResources().getColor(R.color.status_verified));


        } else {
            productionStatus.setText(appUpdateDetailsModel.production_status());
            productionStatus.setTextColor(getResources().getColor(R.color.status_unverified));

        }

        // --- Update Info ---
        tvUpdateTitle.setText(appUpdateDetailsModel.update_title() != null ? appUpdateDetailsModel.update_title() : "");
        tvUpdateMessage.setText(appUpdateDetailsModel.update_message() != null ? appUpdateDetailsModel.update_message() : "");
        // The release date is taken from updated_at, not created_at, and is formatted by
        // DateTimeHelper.
        tvReleaseDate.setText(DateTimeHelper.formatDateTime(appUpdateDetailsModel.updated_at() != null ? appUpdateDetailsModel.updated_at() : ""));
        tvApkSize.setText(appUpdateDetailsModel.apk_size() != null ? appUpdateDetailsModel.apk_size() : "");

        // Force Update Logic
        if (appUpdateDetailsModel.is_force() == 1) {
            tvForceUpdate.setText("Active");
            tvForceUpdate.setTextColor(getResources().getColor(R.color.status_verified));
        } else {
            tvForceUpdate.setText("Inactive");
            tvForceUpdate.setTextColor(getResources().getColor(R.color.colorSecondaryVariant));
        }

        // A missing sdk_version shows as "0", because optInt supplies 0.
        tvTargetSDK.setText(String.valueOf(appUpdateDetailsModel.sdk_version()));

        // Display URL
        tvAppUrl.setText(appUpdateDetailsModel.apk_url() != null ? appUpdateDetailsModel.apk_url() : "");

        // --- Metadata ---
        tvReleasedBy.setText(appUpdateDetailsModel.release_by() != null ? appUpdateDetailsModel.release_by() : "");
        tvPriority.setText(appUpdateDetailsModel.priority() != null ? appUpdateDetailsModel.priority() : "");


        // One update_user number fills both the download count and the active users field. Only
        // the colours differ: a value such as 5 gets the highlight colours, while 0 or a negative
        // number gets colorPrimaryDark on both.
        if (appUpdateDetailsModel.update_user() > 0) {
            tvDownloadCount.setText(String.valueOf(appUpdateDetailsModel.update_user()));
            tvActiveUsers.setText(String.valueOf(appUpdateDetailsModel.update_user()));

            tvDownloadCount.setTextColor(getResources().getColor(R.color.colorSecondaryDarkVariant));
            tvActiveUsers.setTextColor(getResources().getColor(R.color.status_verified));

        } else {
            tvDownloadCount.setText(String.valueOf(appUpdateDetailsModel.update_user()));
            tvActiveUsers.setText(String.valueOf(appUpdateDetailsModel.update_user()));

            tvDownloadCount.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            tvActiveUsers.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

        }

        // The listener is set again on every updateUI call, replacing the previous one. It reads
        // the URL from the text view, not the model, so it copies exactly what the user sees.
        copyAppUrlCard.setOnClickListener(v -> {

            String apkUrl = tvAppUrl.getText().toString().trim();

            // After trimming, a URL made only of spaces counts as empty and shows "No URL
            // available".
            if (!apkUrl.isEmpty()) {

                ClipboardManager clipboardManager =
                        (ClipboardManager) requireContext()
                                .getSystemService(Context.CLIPBOARD_SERVICE);

                ClipData clipData =
                        ClipData.newPlainText("App URL", apkUrl);

                // Replaces whatever is currently on the system clipboard, under the label "App
                // URL".
                clipboardManager.setPrimaryClip(clipData);

                Toast.makeText(requireContext(),
                        "App URL Copied",
                        Toast.LENGTH_SHORT).show();

            } else {

                Toast.makeText(requireContext(),
                        "No URL available",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
