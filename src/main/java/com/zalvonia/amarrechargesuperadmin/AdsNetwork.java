/*
 * Hosts one of four ad-management screens, chosen by the "fragment" string extra of the launching
 * intent, and sets the toolbar title to match; a missing or unknown value falls back to the banner
 * screen.
 */
package com.zalvonia.amarrechargesuperadmin;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.MaterialToolbar;
import com.zalvonia.amarrechargesuperadmin.fragmennts.BannerAdsFragment;
import com.zalvonia.amarrechargesuperadmin.fragmennts.CreateNewAdsFragment;
import com.zalvonia.amarrechargesuperadmin.fragmennts.PopupAdsFragment;
import com.zalvonia.amarrechargesuperadmin.fragmennts.SliderAdsFragment;

public class AdsNetwork extends AppCompatActivity {

    /**
     * Key of the intent extra; the four constants below are the values it accepts.
     */
    public static final String FRAGMENT = "fragment";
    public static final String FRAGMENT_POPUP = "popup";
    public static final String FRAGMENT_SLIDER = "slider";
    public static final String FRAGMENT_BANNER = "banner";
    public static final String FRAGMENT_CREATE_NEW_ADS = "create_new_ads";


    private MaterialToolbar materialToolbar;
    private Fragment fragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads_network);

        initView();

        Intent intent = getIntent();
        String fragmentType = intent.getStringExtra(FRAGMENT);
        if (FRAGMENT_POPUP.equals(fragmentType)) {
            fragment = new PopupAdsFragment();
            materialToolbar.setTitle("Interstitial Ad");
        } else if (FRAGMENT_SLIDER.equals(fragmentType)) {
            fragment = new SliderAdsFragment();
            materialToolbar.setTitle("Slider Ad");
        } else if (FRAGMENT_CREATE_NEW_ADS.equals(fragmentType)) {
            fragment = new CreateNewAdsFragment();
            materialToolbar.setTitle("Create New Ad");
        } else {
            fragment = new BannerAdsFragment();
            materialToolbar.setTitle("Banner Ad");
        }
        // After a recreation the fragment manager has already restored the shown screen with its
        // entered data, so it is not replaced.
        if (savedInstanceState == null) {
            loadFragment(fragment);
        }

    }

    private void initView(){
        materialToolbar = findViewById(R.id.materialToolbar);
        // The toolbar's navigation icon acts like the system back action.
        materialToolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    /**
     * replace removes any fragment already in the container before adding this one; the
     * transaction is not added to the back stack, so back leaves the activity.
     */
    private void loadFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragmentContainerAdsNetwork, fragment);
        fragmentTransaction.commit();
    }
}
