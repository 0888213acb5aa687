/*
 * Hosts one of four app-update screens, picking the fragment and the toolbar title from the string
 * extra stored under FRAGMENT_UPDATE_APP. The other constants are the values it accepts, and a
 * missing or unmatched value opens the super admin screen.
 */
package com.zalvonia.amarrechargesuperadmin;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.MaterialToolbar;
import com.zalvonia.amarrechargesuperadmin.fragmennts.AdminAppFragment;
import com.zalvonia.amarrechargesuperadmin.fragmennts.AutomationBotAppFragment;
import com.zalvonia.amarrechargesuperadmin.fragmennts.SuperAdminAppFragment;
import com.zalvonia.amarrechargesuperadmin.fragmennts.UserAppFragment;

public class UpdateAppActivity extends AppCompatActivity {

    /**
     * Intent extra key; callers put one of the four app constants below under it.
     */
    public static final String FRAGMENT_UPDATE_APP = "fragment_update_app";
    public static final String SUPER_ADMIN_APP = "super_admin_app";
    public static final String ADMIN_APP = "admin_app";
    public static final String USER_APP = "user_app";
    public static final String AUTOMATION_BOT_APP = "automation_bot_app";

    private MaterialToolbar materialToolbar;
    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_app);

        // Must run before the branch below, which sets the title on materialToolbar.
        initView();
        String fragmentUpdateApp = getIntent().getStringExtra(FRAGMENT_UPDATE_APP);
        if (ADMIN_APP.equals(fragmentUpdateApp)) {
            fragment = new AdminAppFragment();
            materialToolbar.setTitle("Admin App");
        } else if (USER_APP.equals(fragmentUpdateApp)) {
            fragment = new UserAppFragment();
            materialToolbar.setTitle("User App");
        } else if (AUTOMATION_BOT_APP.equals(fragmentUpdateApp)) {
            fragment = new AutomationBotAppFragment();
            materialToolbar.setTitle("Automation Bot App");
        } else {
            fragment = new SuperAdminAppFragment();
            materialToolbar.setTitle("Super Admin App");
        }
        loadFragment(fragment);
    }

    private void initView() {
        materialToolbar = findViewById(R.id.materialToolbar);
        materialToolbar.setNavigationOnClickListener(toolbar -> onBackPressed());
    }

    private void loadFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace swaps out any fragment already in the container, such as one restored after
        // recreation, so only the new one remains.
        fragmentTransaction.replace(R.id.fragmentContainerUpdateAppActivity, fragment);
        fragmentTransaction.commit();
    }
}
