/*
 * Shows a read-only details screen for one app-update record passed in the launching intent under
 * "app_data". onCreate reads the record before initView runs. initView then either fills every
 * text view from the record or hides the info block and shows a placeholder message. Nothing is
 * fetched or edited here; the screen only reflects what the caller put in the intent.
 */
package com.zalvonia.amarrechargesuperadmin;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.zalvonia.amarrechargesuperadmin.helpers.DateTimeHelper;
import com.zalvonia.amarrechargesuperadmin.models.AppUpdateDetailsModel;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class AppDetailsActivity extends AppCompatActivity {

    private MaterialToolbar materialToolbar;
    private TextView tvTargetApp, tvPackage_name, tvVersionCode, tvVersionName, tvApkUrl,
            tvUpdateTitle, tvUpdateMessage, tvUpdateForce,
            tvUpdateUsers, tvAppCreatedReleaseTime, tvAppUpdateReleaseTime, tvNoAppData;

    private LinearLayout infoLayout;

    // Null when the intent carries no parcelable under "app_data"; initView treats that as the
    // empty case.
    private AppUpdateDetailsModel appData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, because every findViewById there depends on
        // it.
        setContentView(R.layout.activity_app_details);

        // Get passed data
        appData = getIntent().getParcelableExtra("app_data");

        // Runs after appData is read, because initView branches on whether it is null.
        initView();
    }

    private void initView() {
        materialToolbar = findViewById(R.id.materialToolbar);
        // The toolbar's back arrow behaves like the system back action.
        materialToolbar.setNavigationOnClickListener(view -> onBackPressed());
        tvTargetApp = findViewById(R.id.tvTargetApp);
        tvPackage_name = findViewById(R.id.tvPackage_name);
        tvVersionCode = findViewById(R.id.tvVersionCode);
        tvVersionName = findViewById(R.id.tvVersionName);
        tvApkUrl = findViewById(R.id.tvApkUrl);
        tvUpdateTitle = findViewById(R.id.tvUpdateTitle);
        tvUpdateMessage = findViewById(R.id.tvUpdateMessage);
        tvUpdateForce = findViewById(R.id.tvUpdateForce);
        tvUpdateUsers = findViewById(R.id.tvUpdateUsers);
        tvAppCreatedReleaseTime = findViewById(R.id.tvAppCreatedReleaseTime);
        tvAppUpdateReleaseTime = findViewById(R.id.tvAppUpdateReleaseTime);
        infoLayout = findViewById(R.id.infoLayout);
        tvNoAppData = findViewById(R.id.tvNoAppData);

        // The placeholder starts hidden and is shown again only in the null-data branch below.
        tvNoAppData.setVisibility(View.GONE);

        if (appData != null) {
            // The header shows the target app name, so records for different apps are told apart
            // at a glance.
            materialToolbar.setTitle(appData.target_app());

            tvTargetApp.setText(appData.target_app());
            tvPackage_name.setText(appData.package_name());
            // version_code is numeric, so it is turned into text first; an int passed to setText
            // would be read as a string resource id.
            tvVersionCode.setText(String.valueOf(appData.version_code()));
            tvVersionName.setText(appData.version_name());
            tvApkUrl.setText(appData.apk_url());

            tvUpdateTitle.setText(appData.update_title());
            tvUpdateMessage.setText(appData.update_message());

            // Force install status
            if (appData.is_force() == 1) {
                tvUpdateForce.setText("Force to Install Active");
                tvUpdateForce.setTextColor(getResources().getColor(R.color.status_verified));
            } else {
                tvUpdateForce.setText("Force to Install Inactive");
                tvUpdateForce.setTextColor(getResources().getColor(R.color.status_unverified));
            }

            // Update users count
            tvUpdateUsers.setText("Installed Device " + appData.update_user());

            // Timestamps
            tvAppCreatedReleaseTime.setText(DateTimeHelper.formatDateTime(appData.created_at()));
            // Both timestamps go through the same formatter, so the created and updated times
            // display in one format.
            tvAppUpdateReleaseTime.setText(DateTimeHelper.formatDateTime(appData.updated_at()));

        } else {
            materialToolbar.setTitle("App Details");

            tvNoAppData.setVisibility(View.VISIBLE);
            // Hiding the whole info block leaves only the placeholder visible.
            infoLayout.setVisibility(View.GONE);
        }
    }

}
