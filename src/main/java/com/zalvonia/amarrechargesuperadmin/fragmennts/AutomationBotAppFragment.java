/*
 * Shows the current release record for the bot app package and lets the user copy its APK URL or
 * start a new release. When the MainViewModel's LiveData emits, observeData reads the bot app
 * array from AppDataManager. It cross-fades to the no-data layout if that array is empty;
 * otherwise it builds an AppUpdateDetailsModel from the first element and updateUI fills the
 * views. The create-release button puts the package name into a Bundle and replaces this fragment
 * with ReleaseAppFragment in the parent's container. Pull-to-refresh runs observeData again.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class AutomationBotAppFragment extends Fragment {
    private MainViewModel viewModel;
    private MaterialCardView btnCreateNewRelese;
    /**
     * Created once per view creation, so every tap of the create button within the same view
     * reuses this one ReleaseAppFragment instance.
     */
    private ReleaseAppFragment releaseAppFragment;
    private Bundle bundle;
    private LinearLayout botAppDataLayout, notAppDataLayout;
    private ImageView appLogoImageView;
    private TextView tvPackageName, tvAppName, tvVersionCode, tvVersionName,
            tvUpdateStatus, productionStatus, tvUpdateTitle, tvUpdateMessage,
            tvReleaseDate, tvApkSize, tvForceUpdate, tvTargetSDK, tvAppUrl,
            tvReleasedBy, tvPriority, tvDownloadCount, tvActiveUsers;
    private AppUpdateDetailsModel appUpdateDetailsModel;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MaterialCardView copyAppUrlCard;
    public AutomationBotAppFragment(){
    }
    /**
     * Sent to ReleaseAppFragment under the key "Automation_Bot_App" so that fragment knows which
     * package the release is for.
     */
    public String app_package_name = "com.zalvonia.amarrechargebot";
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_automation_bot_app, container, false);
        // ViewModel initialize
        ViewModelProvider.Factory factory = new MainViewModelFactory(getContext());
        viewModel = new ViewModelProvider(this, factory).get(MainViewModel.class);
        // UI initialization
        btnCreateNewRelese = view.findViewById(R.id.btnCreateNewReleseBotApp);
        // The Bundle is attached as arguments here, but it only receives its package-name entry
        // when the button is tapped. ReleaseAppFragment therefore finds that entry in the same
        // Bundle object.
        bundle = new Bundle();
        releaseAppFragment = new ReleaseAppFragment();
        releaseAppFragment.setArguments(bundle);
        btnCreateNewRelese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle.putString("Automation_Bot_App", app_package_name);
                // Replaces the content of the parent's container and adds the step to the back
                // stack, so pressing back returns to this fragment.
                getParentFragmentManager().beginTransaction().replace(
                        R.id.fragmentContainerUpdateAppActivity,
                        releaseAppFragment
                ).addToBackStack(null).commit();
            }
        });
        // Layouts
        botAppDataLayout = view.findViewById(R.id.botAppDataLayout);
        notAppDataLayout = view.findViewById(R.id.notAppDataLayout);
        // TextView initialization
        appLogoImageView = view.findViewById(R.id.appLogoImageView);
        tvPackageName = view.findViewById(R.id.tvPackageName);
        tvAppName = view.findViewById(R.id.tvAppName);
        tvVersionCode = view.findViewById(R.id.tvVersionCode);
        tvVersionName = view.findViewById(R.id.tvVersionName);
        tvUpdateStatus = view.findViewById(R.id.updateStatus);
        productionStatus = view.findViewById(R.id.productionStatus);
        tvUpdateTitle = view.findViewById(R.id.tvUpdateTitle);
        tvUpdateMessage = view.findViewById(R.id.tvUpdateMessage);
        tvReleaseDate = view.findViewById(R.id.tvReleaseDate);
        tvApkSize = view.findViewById(R.id.tvApkSize);
        tvForceUpdate = view.findViewById(R.id.tvForceUpdate);
        tvTargetSDK = view.findViewById(R.id.tvTargetSDK);
        tvAppUrl = view.findViewById(R.id.tvAppUrl);
        tvReleasedBy = view.findViewById(R.id.tvReleasedBy);
        tvPriority = view.findViewById(R.id.tvPriority);
        tvDownloadCount = view.findViewById(R.id.tvDownloadCount);
        tvActiveUsers = view.findViewById(R.id.tvActiveUsers);
        // SwipeReferesh
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        copyAppUrlCard = view.findViewById(R.id.copyAppUrlCard);


        // Data observe
        swipeRefreshLayout.setOnRefreshListener(() -> {
            observeData();
            swipeRefreshLayout.setRefreshing(false);
        });
        observeData();
        return view;
    }

    private void observeData() {
        if (viewModel == null) return;

        // Each call adds another observer tied to the view's lifecycle. All of them are removed
        // when the view is destroyed.
        viewModel.getLiveData().observe(getViewLifecycleOwner(), s -> {

            try {
                // The emitted value `s` is only null-checked. The release data itself is read from
                // AppDataManager.
                JSONArray botArray = AppDataManager.getInstance().getBot_app_details();

                // A null emission, a missing array or an empty array all lead to the no-data
                // layout.
                if (s == null || botArray == null || botArray.length() == 0) {
                    crossFade(notAppDataLayout, botAppDataLayout);
                    return;
                }

                crossFade(botAppDataLayout, notAppDataLayout);
                loadAppUpdateDetails(botArray);

            } catch (Exception e) {
                e.printStackTrace();
                crossFade(notAppDataLayout, botAppDataLayout);
            }

        });
    }

    /**
     * Fades `show` in from alpha 0 over 150 ms while `hide` fades out. `hide` is set to GONE only
     * in the end action, so both views share the space during the fade. A `show` view that is
     * already visible still restarts from alpha 0.
     */
    private void crossFade(View show, View hide) {
        show.setAlpha(0f);
        show.setVisibility(View.VISIBLE);

        show.animate()
                .alpha(1f)
                .setDuration(150)
                .start();

        hide.animate()
                .alpha(0f)
                .setDuration(150)
                .withEndAction(() -> hide.setVisibility(View.GONE))
                .start();
    }

    /**
     * Only element 0 of the array is used. Absent keys become 0 for ints and "" for strings
     * through the opt* getters. getJSONObject throws when element 0 is not an object, and then
     * nothing is updated.
     */
    private void loadAppUpdateDetails(JSONArray dataArray) {
        try {
            JSONObject obj = dataArray.getJSONObject(0);
            appUpdateDetailsModel = new AppUpdateDetailsModel(
                    obj.optInt("id"),
                    obj.optString("package_name"),
                    obj.optString("app_name"),
                    obj.optInt("version_code"),
                    obj.optString("version_name"),
                    obj.optString("update_status"),
                    obj.optString("production_status"),
                    obj.optString("apk_url"),
                    obj.optString("apk_size"),
                    obj.optInt("sdk_version"),
                    obj.optString("update_title"),
                    obj.optString("update_message"),
                    obj.optString("release_by"),
                    obj.optString("priority"),
                    obj.optInt("is_force"),
                    obj.optString("target_app"),
                    obj.optInt("update_user"),
                    obj.optString("logo"),
                    obj.optString("created_at"),
                    obj.optString("updated_at")
            );
            updateUI();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateUI() {
        // Guards against an updateUI call made before any model has been parsed.
        if (appUpdateDetailsModel == null) return;
        // Load logo image
        String logoUrl = appUpdateDetailsModel.logo();
        if (logoUrl != null && !logoUrl.isEmpty()) {
            // Shows the logo drawable while the image loads and the lock icon if loading fails,
            // scaled to the view's bounds. With an empty URL, the image view keeps whatever it
            // showed before.
            Picasso.get()
                    .load(logoUrl)
                    .placeholder(R.drawable.logo)
                    .error(R.drawable.shield_lock_24px)
                    .fit()
                    .centerCrop()
                    .into(appLogoImageView);
        }
        // Set text data
        tvAppName.setText(appUpdateDetailsModel.app_name() != null ? appUpdateDetailsModel.app_name() : "App Name");
        tvPackageName.setText(appUpdateDetailsModel.package_name() != null ? appUpdateDetailsModel.package_name() : "No Package Name");
        tvVersionCode.setText("Version Code   : " + appUpdateDetailsModel.version_code());
        tvVersionName.setText("Version Name : " + (appUpdateDetailsModel.version_name() != null ? appUpdateDetailsModel.version_name() : ""));
        // Only "Live", in any letter case, gets the status_verified colour. Every other value,
        // including null, gets status_unverified.
        if (appUpdateDetailsModel.update_status() != null && appUpdateDetailsModel.update_status().equalsIgnoreCase("Live")) {
            tvUpdateStatus.setText(appUpdateDetailsModel.update_status());
            tvUpdateStatus.setTextColor(getResources().getColor(R.color.status_verified));
        } else {
            tvUpdateStatus.setText(appUpdateDetailsModel.update_status());
            tvUpdateStatus.setTextColor(getResources().getColor(R.color.status_unverified));
        }
        // Uses the same rule as the update status: only "Active", in any letter case, is coloured
        // as verified.
        if (appUpdateDetailsModel.production_status() != null && appUpdateDetailsModel.production_status().equalsIgnoreCase("Active")) {
            productionStatus.setText(appUpdateDetailsModel.production_status());
            productionStatus.setTextColor(getResources().getColor(R.color.status_verified));
        } else {
            productionStatus.setText(appUpdateDetailsModel.production_status());
            productionStatus.setTextColor(getResources().getColor(R.color.status_unverified));
        }
        tvUpdateTitle.setText(appUpdateDetailsModel.update_title() != null ? appUpdateDetailsModel.update_title() : "");
        tvUpdateMessage.setText(appUpdateDetailsModel.update_message() != null ? appUpdateDetailsModel.update_message() : "");
        // The release date shown is `updated_at`, not `created_at`, formatted by DateTimeHelper. A
        // null value is passed on as "".
        tvReleaseDate.setText(DateTimeHelper.formatDateTime(appUpdateDetailsModel.updated_at() != null ? appUpdateDetailsModel.updated_at() : ""));
        tvApkSize.setText(appUpdateDetailsModel.apk_size() != null ? appUpdateDetailsModel.apk_size() : "");
        // Only the exact value 1 reads as "Active". Any other value, such as 0 or 2, shows
        // "Inactive".
        if (appUpdateDetailsModel.is_force() == 1) {
            tvForceUpdate.setText("Active");
            tvForceUpdate.setTextColor(getResources().getColor(R.color.status_verified));
        } else {
            tvForceUpdate.setText("Inactive");
            tvForceUpdate.setTextColor(getResources().getColor(R.color.colorSecondaryVariant));
        }
        tvTargetSDK.setText(String.valueOf(appUpdateDetailsModel.sdk_version()));
        tvAppUrl.setText(appUpdateDetailsModel.apk_url() != null ? appUpdateDetailsModel.apk_url() : "");
        tvReleasedBy.setText(appUpdateDetailsModel.release_by() != null ? appUpdateDetailsModel.release_by() : "");
        tvPriority.setText(appUpdateDetailsModel.priority() != null ? appUpdateDetailsModel.priority() : "");
        // Both counters show the same `update_user` number, and only their colours depend on its
        // sign. For example, 0 displays "0" in colorPrimaryDark, while 15 displays "15" in two
        // different colours.
        if (appUpdateDetailsModel.update_user() > 0){
            tvDownloadCount.setText(String.valueOf(appUpdateDetailsModel.update_user()));
            tvActiveUsers.setText(String.valueOf(appUpdateDetailsModel.update_user()));
            tvDownloadCount.setTextColor(getResources().getColor(R.color.colorSecondaryDarkVariant));
            tvActiveUsers.setTextColor(getResources().getColor(R.color.status_verified));
        }
        else {
            tvDownloadCount.setText(String.valueOf(appUpdateDetailsModel.update_user()));
            tvActiveUsers.setText(String.valueOf(appUpdateDetailsModel.update_user()));
            tvDownloadCount.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            tvActiveUsers.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        // The listener is set again on every updateUI call. It reads the URL from the TextView at
        // tap time, trimmed, so it copies what is currently displayed.
        copyAppUrlCard.setOnClickListener(v -> {
            String url = tvAppUrl.getText().toString().trim();
            if (!url.isEmpty()) {
                // requireContext throws if the fragment is no longer attached when the card is
                // tapped.
                ClipboardManager clipboard = (ClipboardManager)
                        requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("App URL", url);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(requireContext(), "App URL Copied", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(requireContext(), "No URL available", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
