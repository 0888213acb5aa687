/*
 * Hosts one plan-detail fragment, chosen by a string extra. The caller passes one of the plan
 * constants under the FRAGMENT_SUBSCRIPTION_PLAN key. onCreate maps that value to a fragment and
 * toolbar title, then replaces the container's content with that fragment. initView must run
 * before the mapping because the titles are set on the toolbar it finds.
 */
package com.zalvonia.amarrechargesuperadmin;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.MaterialToolbar;
import com.zalvonia.amarrechargesuperadmin.fragmennts.EnterprisePlanFragment;
import com.zalvonia.amarrechargesuperadmin.fragmennts.FreePlanFragment;
import com.zalvonia.amarrechargesuperadmin.fragmennts.PremiumPlanFragment;
import com.zalvonia.amarrechargesuperadmin.fragmennts.StandardPlanFragment;

public class SubscriptionPlan extends AppCompatActivity {

    // Fragment keys (centralized)
    public static final String FRAGMENT_SUBSCRIPTION_PLAN = "fragment_subscription_plan";
    /**
     * These are the values expected under the FRAGMENT_SUBSCRIPTION_PLAN extra. Anything other
     * than the first three selects the enterprise plan, including the enterprise key, a missing
     * extra or an unknown string.
     */
    public static final String FRAGMENT_FREE_PLAN = "free_plan";
    public static final String FRAGMENT_STANDARD_PLAN = "standard_plan";
    public static final String FRAGMENT_PREMIUM_PLAN = "premium_plan";
    public static final String FRAGMENT_ENTERPRISE_PLAN = "enterprise_plan";

    private MaterialToolbar materialToolbar;
    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriptions);

        // Initialize views and listeners
        initView();

        // Extract subscription plan type from intent
        String subscriptionPlan = getIntent().getStringExtra(FRAGMENT_SUBSCRIPTION_PLAN);

        // Calling equals on the constant keeps a null extra from throwing; null falls through to
        // the enterprise default.
        if (FRAGMENT_FREE_PLAN.equals(subscriptionPlan)) {
            fragment = new FreePlanFragment();
            materialToolbar.setTitle("Free Plan");
        } else if (FRAGMENT_STANDARD_PLAN.equals(subscriptionPlan)) {
            fragment = new StandardPlanFragment();
            materialToolbar.setTitle("Standard Plan");
        } else if (FRAGMENT_PREMIUM_PLAN.equals(subscriptionPlan)) {
            fragment = new PremiumPlanFragment();
            materialToolbar.setTitle("Premium Plan");
        } else {
            // default fallback
            fragment = new EnterprisePlanFragment();
            materialToolbar.setTitle("Enterprise Plan");
        }

        // Load the selected fragment
        loadFragment(fragment);
    }

    /**
     * Initializes UI components and listeners.
     */
    private void initView() {
        materialToolbar = findViewById(R.id.materialToolbar);
        materialToolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    /**
     * Loads the given fragment into the container.
     *
     * @param fragment The fragment to load.
     */
    private void loadFragment(Fragment fragment) {
        // replace removes whatever the container held before adding this fragment. commit
        // schedules the change rather than running it at once.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContainerSubscriptionPlan, fragment)
                .commit();
    }
}
