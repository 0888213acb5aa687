/*
 * Displays the stored release record of the admin app and opens the release form for it. When the
 * ViewModel's LiveData emits, observeData reads the admin-app array from AppDataManager and
 * cross-fades to the details layout if the array has rows, or to the empty layout if not.
 * loadAppUpdateDetails turns the first row into an AppUpdateDetailsModel, which updateUI paints
 * into the text views. Swipe-to-refresh re-runs observeData. The model field is the shared state:
 * updateUI reads only it, so it must be set before updateUI runs.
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

public class AdminAppFragment extends Fragment {

    /**
     * Put into the argument Bundle under "Admin_App" when the release button is clicked.
     */
    public String admin_app_package_name = "com.zalvonia.amarrechargebdadminapp";
    private MaterialCardView btnCreateNewRelese;
    private LinearLayout adminAppDataLayout;
    private LinearLayout notAppDataLayout;
    private ImageView appLogoImageView;
    private TextView tvPackageName, tvAppName, tvVersionCode, tvVersionName, tvUpdateStatus, productionStatus;
    private TextView tvReleaseDate, tvApkSize, tvTargetSDK, tvAppUrl, tvReleasedBy, tvForceUpdate, tvPriority,
            tvDownloadCount, tvActiveUsers, tvUpdateTitle, tvUpdateMessage;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MainViewModel viewModel;
    /**
     * Created once per onCreateView and reused on every click, together with the Bundle attached
     * as its arguments.
     */
    private ReleaseAppFragment releaseAppFragment;
    private Bundle bundle;
    /**
     * The last parsed release row. It is null until the first non-empty load, and updateUI does
     * nothing while it is null.
     */
    private AppUpdateDetailsModel appUpdateDetailsModel;

    // copy
    private MaterialCardView copyAppUrlCard;

    public AdminAppFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_admin_app, container, false);

        // ViewModel
        MainViewModelFactory factory = new MainViewModelFactory(getContext());
        // Scoped to this fragment; the factory hands the ViewModel the context.
        viewModel = new ViewModelProvider(this, factory).get(MainViewModel.class);

        // fragments
        btnCreateNewRelese = view.findViewById(R.id.btnCreateNewReleseAdminApp);
        // The Bundle is attached as arguments now and filled later, at click time, so the package
        // name is put in just before the transaction.
        bundle = new Bundle();
        releaseAppFragment = new ReleaseAppFragment();
        releaseAppFragment.setArguments(bundle);
        btnCreateNewRelese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle.putString("Admin_App", admin_app_package_name);
                // replace swaps this fragment out of the activity's container, and
                // addToBackStack(null) lets Back return here.
                getParentFragmentManager().beginTransaction().replace(R.id.fragmentContainerUpdateAppActivity, releaseAppFragment).addToBackStack(null).commit();
            }
        });
        adminAppDataLayout = view.findViewById(R.id.adminAppDataLayout);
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

        //card
        copyAppUrlCard = view.findViewById(R.id.copyAppUrlCard);

        // A refresh re-registers the observer and clears the spinner at once, without waiting for
        // new data to arrive.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            observeData();
            swipeRefreshLayout.setRefreshing(false);
        });
        observeData();

        return view;
    }

    /**
     * Each call adds another observer bound to the view lifecycle. LiveData delivers its current
     * value to a new active observer, which is how a refresh redraws. The emitted value is only
     * checked for null; the rows themselves come from AppDataManager.
     */
    private void observeData() {
        if (viewModel == null) return;
        viewModel.getLiveData().observe(getViewLifecycleOwner(), data -> {
            try {
                JSONArray adminAppArray = AppDataManager.getInstance().getAdmin_app_details();
                // Details show only when data is non-null and the array has at least one row. For
                // example, an empty array [] shows the empty layout.
                if (data != null && adminAppArray != null && adminAppArray.length() != 0) {
                    crossFade(adminAppDataLayout, notAppDataLayout);
                    loadAppUpdateDetails(adminAppArray);
                } else {
                    crossFade(notAppDataLayout, adminAppDataLayout);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Exceptions that escape loadAppUpdateDetails or updateUI, which catch only
                // JSONException, switch to the empty layout.
                crossFade(notAppDataLayout, adminAppDataLayout); // fallback
            }
        });
    }

    /**
     * Fades show in and hide out in parallel, 150 ms each. The hidden view ends at alpha 0 and
     * GONE once its animation finishes.
     */
    private void crossFade(View show, View hide) {
        // Alpha is forced to 0 first so the view always fades in from transparent, even if it was
        // already fully visible.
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
     * Only the first row is used; later rows are ignored. The opt getters turn a missing key into
     * 0 or "". For example, a row without version_code shows "Version Code   : 0".
     */
    private void loadAppUpdateDetails(JSONArray dataArray) {
        try {
            JSONObject obj = dataArray.getJSONObject(0);
            // The arguments are positional and must stay in the model constructor's order.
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
            // When the first element is not a JSON object, it is logged here, and the previous
            // model and views stay as they were.
            e.printStackTrace();
        }
    }

    private void updateUI() {
        if (appUpdateDetailsModel == null) return;

        // logo
        String logoUrl = appUpdateDetailsModel.logo();
        // An empty logo URL skips loading, so the image view keeps whatever it showed before.
        if (logoUrl != null && !logoUrl.isEmpty()) {
            // The placeholder shows while the image loads and the error drawable replaces it on
            // failure; fit and centerCrop scale the image to the view's bounds.
            Picasso.get().load(logoUrl)
                    .placeholder(R.drawable.logo)
                    .error(R.drawable.shield_lock_24px)
                    .fit()
                    .centerCrop()
                    .into(appLogoImageView);
        }
        // names
        tvAppName.setText(appUpdateDetailsModel.app_name() != null ? appUpdateDetailsModel.app_name() : "App Name");
        tvPackageName.setText(appUpdateDetailsModel.package_name() != null ? appUpdateDetailsModel.package_name() : "No Package Name");
        // versions
        tvVersionCode.setText("Version Code   : " + appUpdateDetailsModel.version_code());
        tvVersionName.setText("Version Name : " + (appUpdateDetailsModel.version_name() != null ? appUpdateDetailsModel.version_name() : ""));
        // The match ignores case: "live" gets the verified colour and is shown as sent. Any other
        // value, or null, gets the unverified colour.
        if (appUpdateDetailsModel.update_status() != null && appUpdateDetailsModel.update_status().equalsIgnoreCase("Live")) {
            tvUpdateStatus.setText(appUpdateDetailsModel.update_status());
            tvUpdateStatus.setTextColor(getResources().getColor(R.color.status_verified));
        } else {
            tvUpdateStatus.setText(appUpdateDetailsModel.update_status());
            tvUpdateStatus.setTextColor(getResources().getColor(R.color.status_unverified));
        }
        // "Active" is matched the same way, ignoring case; anything else, including null, is
        // coloured unverified.
        if (appUpdateDetailsModel.production_status() != null && appUpdateDetailsModel.production_status().equalsIgnoreCase("Active")) {
            productionStatus.setText(appUpdateDetailsModel.production_status());
            productionStatus.setTextColor(getResources().getColor(R.color.status_verified));
        } else {
            productionStatus.setText(appUpdateDetailsModel.production_status());
            productionStatus.setTextColor(getResources().getColor(R.color.status_unverified));
        }
        // title & message
        tvUpdateTitle.setText(appUpdateDetailsModel.update_title() != null ? appUpdateDetailsModel.update_title() : "");
        tvUpdateMessage.setText(appUpdateDetailsModel.update_message() != null ? appUpdateDetailsModel.update_message() : "");
        // release info
        tvReleaseDate.setText(DateTimeHelper.formatDateTime(appUpdateDetailsModel.updated_at() != null ? appUpdateDetailsModel.updated_at() : ""));
        tvApkSize.setText(appUpdateDetailsModel.apk_size() != null ? appUpdateDetailsModel.apk_size() : "");
        // Only exactly 1 counts as forced. A value of 0, 2, or a missing is_force (read as 0)
        // shows Inactive.
        if (appUpdateDetailsModel.is_force() == 1) {
            tvForceUpdate.setText("Active");
            tvForceUpdate.setTextColor(getResources().getColor(R.color.status_verified));
        } else {
            tvForceUpdate.setText("Inactive");
            tvForceUpdate.setTextColor(getResources().getColor(R.color.colorSecondaryVariant));
        }
        // sdk_version is an int, so a missing value shows as "0".
        tvTargetSDK.setText(String.valueOf(appUpdateDetailsModel.sdk_version()));
        tvAppUrl.setText(appUpdateDetailsModel.apk_url() != null ? appUpdateDetailsModel.apk_url() : "");
        tvReleasedBy.setText(appUpdateDetailsModel.release_by() != null ? appUpdateDetailsModel.release_by() : "");
        tvPriority.setText(appUpdateDetailsModel.priority() != null ? appUpdateDetailsModel.priority() : "");
        // stats
        if (appUpdateDetailsModel.update_user() > 0) {
            // update_user fills both the download count and the active-user count; only the
            // colours depend on it being above zero.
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

        // click the card to copy the URL to the clipboard and show a toast
        copyAppUrlCard.setOnClickListener(v -> {
            // Copies the text the view currently shows, trimmed, rather than reading the model.
            // The listener is reassigned on every updateUI.
            String url = tvAppUrl.getText().toString().trim();
            if (!url.isEmpty()) {
                // requireContext throws if the fragment has been detached by the time the card is
                // tapped.
                ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("App URL", url);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(requireContext(), "App URL Copied", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(requireContext(), "No URL available", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
