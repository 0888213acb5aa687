/*
 * Shows one of three report fragments, chosen by the "fragment" string extra, inside a single
 * container, and sets a matching toolbar title with back navigation.
 */
package com.zalvonia.amarrechargesuperadmin;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.MaterialToolbar;
import com.zalvonia.amarrechargesuperadmin.fragmennts.MonthlyReportFragment;
import com.zalvonia.amarrechargesuperadmin.fragmennts.TodayReportFragment;
import com.zalvonia.amarrechargesuperadmin.fragmennts.WeeklyReportFragment;

public class ReportActivity extends AppCompatActivity {

    /**
     * Callers put one of the three values below under this extra key.
     */
    public static final String FRAGMENT = "fragment";

    public static final String FRAGMENT_TODAY_REPORT = "today";
    public static final String FRAGMENT_WEEKLY_REPORT = "weekly";
    public static final String FRAGMENT_MONTHLY_REPORT = "monthly";
    private MaterialToolbar materialToolbar;
    private Fragment fragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        // initView assigns materialToolbar, so it must run before the titles are set below.
        initView();
        String fragmentType = getIntent().getStringExtra(FRAGMENT);

        if(FRAGMENT_TODAY_REPORT.equals(fragmentType)) {
            fragment = new TodayReportFragment();
            materialToolbar.setTitle("Today Report");
        } else if(FRAGMENT_WEEKLY_REPORT.equals(fragmentType)) {
            fragment = new WeeklyReportFragment();
            materialToolbar.setTitle("Weekly Report");
        } else {
            fragment = new MonthlyReportFragment();
            materialToolbar.setTitle("Monthly Report");
        }

        loadFragment(fragment);

    }

    private void initView() {
        materialToolbar = findViewById(R.id.materialToolbar);
        materialToolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    /**
     * replace swaps out whatever is in the container. This runs on every onCreate, so after
     * recreation the restored fragment is replaced by a new instance. commit is scheduled
     * asynchronously rather than run immediately.
     */
    private void loadFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContainerReportActivity, fragment)
                .commit();
    }
}
