/*
 * Shows the latest release record of the super admin app and links to a screen for publishing a
 * new release. When the view is created, the fragment builds a MainViewModel and observes its
 * LiveData. Each emission reads the JSON array held by the AppDataManager singleton. If the array
 * has data, the fragment cross-fades to the details layout, parses the first element into an
 * AppUpdateDetailsModel and lets updateUI fill every field; otherwise it fades to the empty
 * layout. Swipe-to-refresh runs the same observe path again, and a card button swaps the host
 * container to a ReleaseAppFragment.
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

public class SuperAdminAppFragment extends Fragment {
    private ImageView appLogoImageView;
    private MaterialCardView btnCreateNewRelese;
    private AppUpdateDetailsModel appUpdateDetailsModel;
    private TextView tvPackageName, tvAppName, tvVersionCode, tvVersionName, tvUpdateStatus,
            tvReleaseDate, tvApkSize, tvForceUpdate, tvTargetSDK,
            tvUpdateTitle, tvUpdateMessage, tvAppUrl, tvReleasedBy,
            tvPriority, tvDownloadCount, productionStatus, tvActiveUsers;
    private MaterialCardView copyAppUrlCard;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MainViewModel viewModel;
    /**
     * Public and not final, so other code can change which package name the release button writes
     * into the arguments before a click.
     */
    public String app_package_name = "com.zalvonia.amarrechargesuperadmin";
    private ReleaseAppFragment releaseAppFragment;
    /**
     * Created once per view and given to releaseAppFragment as its arguments before any click; the
     * click handler fills it in afterwards.
     */
    private Bundle bundle;
    private LinearLayout superAdminAppDataLayout,notAppDataLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View  view = inflater.inflate(R.layout.fragment_super_admin_app,container,false);
        MainViewModelFactory factory = new MainViewModelFactory(getContext());
        // Scoped to this fragment and built through the factory, which needs a Context, so the
        // same MainViewModel is returned for as long as the fragment lives.
        viewModel = new ViewModelProvider(this, factory).get(MainViewModel.class);
        btnCreateNewRelese = view.findViewById(R.id.btnCreateNewReleseSuperAdminApp);
        bundle = new Bundle();
        releaseAppFragment = new ReleaseAppFragment();
        releaseAppFragment.setArguments(bundle);
        btnCreateNewRelese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writing the package name here, at click time, means the release screen gets the
                // current value of app_package_name, not the one it had when the view was built.
                bundle.putString("Super_Admin_App", app_package_name);
                // The same releaseAppFragment instance is used on every click. addToBackStack lets
                // the back button return to this screen.
                getParentFragmentManager().beginTransaction().replace(R.id.fragmentContainerUpdateAppActivity, releaseAppFragment).addToBackStack(null).commit();
            }
        });
        // Find views
        superAdminAppDataLayout = view.findViewById(R.id.superAdminAppDataLayout);
        notAppDataLayout = view.findViewById(R.id.notAppDataLayout);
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
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        copyAppUrlCard = view.findViewById(R.id.copyAppUrlCard);
        // Each refresh registers another observer on the same LiveData. A newly registered
        // observer on an active owner gets the latest value, so the screen is redrawn from the
        // singleton's current array. The spinner is stopped at once because observe does not wait
        // for new data.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            observeData();
            swipeRefreshLayout.setRefreshing(false);
        });
        // Fetch and populate data
        observeData();

        return view;
    }
    private void observeData() {
        // Guards against a call before onCreateView has assigned the view model.
        if (viewModel == null) return;
        // Tying the observer to the view lifecycle removes it when the view is destroyed, so it
        // never touches stale view references.
        viewModel.getLiveData().observe(getViewLifecycleOwner(), flag -> {
            try {
                // The emitted value is only checked for null; the data itself always comes from
                // the singleton, not from the LiveData.
                JSONArray appDetails = AppDataManager.getInstance().getSuper_admin_app_details();
                // For example, a null flag, a null array or an empty array all show the empty
                // layout, and nothing is parsed.
                if (flag != null && appDetails != null && appDetails.length() != 0) {
                    crossFade(superAdminAppDataLayout, notAppDataLayout);
                    loadAppUpdateDetails(appDetails);
                } else {
                    crossFade(notAppDataLayout, superAdminAppDataLayout);
                }
            } catch (Exception e) {
                e.printStackTrace();
                crossFade(notAppDataLayout, superAdminAppDataLayout);
            }
        });
    }
    /**
     * The fade lasts 150 ms in each direction. Because show is reset to alpha 0 first, calling
     * this again with an already visible view makes it blink back in. hide ends at alpha 0 and
     * GONE; the next time it is the show argument, its alpha is reset.
     */
    private void crossFade(View show, View hide) {
        int duration = 150;
        // Fade in the new view
        show.setAlpha(0f);
        show.setVisibility(View.VISIBLE);
        show.animate()
                .alpha(1f)
                .setDuration(duration)
                .start();
        // Fade out the old view
        hide.animate()
                .alpha(0f)
                .setDuration(duration)
                .withEndAction(() -> hide.setVisibility(View.GONE))
                .start();
    }
    /**
     * The caller has already checked that the array is non-empty, so only index 0 is read and any
     * further elements are ignored. Keys missing from the object give 0 or an empty string through
     * the opt methods, not an exception.
     */
    private void loadAppUpdateDetails(JSONArray adminArray) {
        try {
            // Throws JSONException if element 0 is not a JSON object. In that case the model and
            // the UI keep whatever they held before.
            JSONObject adminObj = adminArray.getJSONObject(0);
            appUpdateDetailsModel = new AppUpdateDetailsModel(
                    adminObj.optInt("id"),
                    adminObj.optString("package_name"),
                    adminObj.optString("app_name"),
                    adminObj.optInt("version_code"),
                    adminObj.optString("version_name"),
                    adminObj.optString("update_status"),
                    adminObj.optString("production_status"),
                    adminObj.optString("apk_url"),
                    adminObj.optString("apk_size"),
                    adminObj.optInt("sdk_version"),
                    adminObj.optString("update_title"),
                    adminObj.optString("update_message"),
                    adminObj.optString("release_by"),
                    adminObj.optString("priority"),
                    adminObj.optInt("is_force"),
                    adminObj.optString("target_app"),
                    adminObj.optInt("update_user"),
                    adminObj.optString("logo"),
                    adminObj.optString("created_at"),
                    adminObj.optString("updated_at")
            );
            // Runs only after the model is fully built, so a failed parse never shows half a
            // record.
            updateUI();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void updateUI() {
        if (appUpdateDetailsModel == null) return;
        // Logo Picasso
        String logoUrl = appUpdateDetailsModel.logo();
        // When the URL is empty, the image view keeps its current drawable, which is either the
        // layout default or the last loaded logo. Picasso shows the placeholder while loading,
        // shows the error drawable on failure, and crops to the view's measured size.
        if (logoUrl != null && !logoUrl.isEmpty()) {
            Picasso.get()
                    .load(logoUrl)
                    .placeholder(R.drawable.logo)
                    .error(R.drawable.shield_lock_24px)
                    .fit()
                    .centerCrop()
                    .into(appLogoImageView);
        }
        // App Name
        tvAppName.setText(appUpdateDetailsModel.app_name() != null ? appUpdateDetailsModel.app_name() : "App Name");
        // Package Name
        tvPackageName.setText(appUpdateDetailsModel.package_name() != null ? appUpdateDetailsModel.package_name() : "No Package Name");
        // Version Info
        tvVersionCode.setText("Version Code   : " + appUpdateDetailsModel.version_code());
        tvVersionName.setText("Version Name : " + (appUpdateDetailsModel.version_name() != null ? appUpdateDetailsModel.version_name() : ""));
        // Update Status
        if (appUpdateDetailsModel.update_status() != null && appUpdateDetailsModel.update_status().equalsIgnoreCase("Live")) {
            tvUpdateStatus.setText(appUpdateDetailsModel.update_status());
            tvUpdateStatus.setTextColor(getResources().getColor(R.color.status_verified));
        } else {
            tvUpdateStatus.setText(appUpdateDetailsModel.update_status());
            tvUpdateStatus.setTextColor(getResources().getColor(R.color.status_unverified));
        }
        // Production Status
        if (appUpdateDetailsModel.production_status() != null && appUpdateDetailsModel.production_status().equalsIgnoreCase("Active")) {
            productionStatus.setText(appUpdateDetailsModel.production_status());
            productionStatus.setTextColor(getResources().getColor(R.color.status_verified));
        } else {
            productionStatus.setText(appUpdateDetailsModel.production_status());
            productionStatus.setTextColor(getResources().getColor(R.color.status_unverified));
        }
        // Update Title & Message
        tvUpdateTitle.setText(appUpdateDetailsModel.update_title() != null ? appUpdateDetailsModel.update_title() : "");
        tvUpdateMessage.setText(appUpdateDetailsModel.update_message() != null ? appUpdateDetailsModel.update_message() : "");
        // Release Date
        tvReleaseDate.setText(DateTimeHelper.formatDateTime(appUpdateDetailsModel.updated_at() != null ? appUpdateDetailsModel.updated_at() : ""));
        // APK Size
        tvApkSize.setText(appUpdateDetailsModel.apk_size() != null ? appUpdateDetailsModel.apk_size() : "");
        // Force Update
        if (appUpdateDetailsModel.is_force() == 1) {
            tvForceUpdate.setText("Active");
            tvForceUpdate.setTextColor(getResources().getColor(R.color.status_verified));
        } else {
            tvForceUpdate.setText("Inactive");
            tvForceUpdate.setTextColor(getResources().getColor(R.color.colorSecondaryVariant));
        }
        // Target SDK
        tvTargetSDK.setText(String.valueOf(appUpdateDetailsModel.sdk_version()));
        // APK URL
        tvAppUrl.setText(appUpdateDetailsModel.apk_url() != null ? appUpdateDetailsModel.apk_url() : "");
        // Release By
        tvReleasedBy.setText(appUpdateDetailsModel.release_by() != null ? appUpdateDetailsModel.release_by() : "");
        // Priority
        tvPriority.setText(appUpdateDetailsModel.priority() != null ? appUpdateDetailsModel.priority() : "");
        // Update Users Count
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
        // Copy App URL
        copyAppUrlCard.setOnClickListener(view -> {
            String url = tvAppUrl.getText().toString().trim();
            if (!url.isEmpty()) {
                // requireContext throws if the fragment is no longer attached when the card is
                // tapped.
                ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("App URL", url);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(requireContext(), "App URL Copied", Toast.LENGTH_SHORT).show();
            } else {
                // Reached when the apk_url was missing or blank and the text view was set to an
                // empty string.
                Toast.makeText(requireContext(), "No URL available", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
