/*
 * Lists the slider ads held in AppDataManager and opens screens to create, edit or delete them.
 * Each emission of the view model's LiveData makes loadAdsDetails rebuild the shared adsList from
 * AppDataManager, keeping only entries whose ad_type is slider. It then notifies the adapter and
 * cross-fades between the list and an empty-data text. A tap opens UpdateAdsFragment with the ad's
 * fields as arguments, and the create button opens CreateNewAdsFragment. A long press asks for
 * confirmation and posts ads_delete_request, and on success asks the view model to load again.
 */
package com.zalvonia.amarrechargesuperadmin.fragmennts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.zalvonia.amarrechargesuperadmin.R;
import com.zalvonia.amarrechargesuperadmin.adapter.AdsAdapter;
import com.zalvonia.amarrechargesuperadmin.api.ApiManager;
import com.zalvonia.amarrechargesuperadmin.api.ApiRequest;
import com.zalvonia.amarrechargesuperadmin.app.PremiumDialog;
import com.zalvonia.amarrechargesuperadmin.helpers.SharedPrefManager;
import com.zalvonia.amarrechargesuperadmin.models.AdsModel;
import com.zalvonia.amarrechargesuperadmin.utils.AppDataManager;
import com.zalvonia.amarrechargesuperadmin.utils.MainViewModel;
import com.zalvonia.amarrechargesuperadmin.utils.MainViewModelFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SliderAdsFragment extends Fragment {

    /**
     * Used both as the argument value for the create screen and as the case-insensitive filter on
     * each entry's ad_type.
     */
    public String SLIDER_ADS = "slider";
    /**
     * Marker put under the lower-case key slider_ads when opening the edit screen.
     */
    private String SLIDER_ADS_EDIT = "slider_ads_edit";
    private MaterialCardView btnCreateNewSliderAds;
    private RecyclerView recyclerViewAdsItemShow;
    private TextView notAppDataText;
    private CreateNewAdsFragment createNewAdsFragment;

    private MainViewModel viewModel;
    /**
     * The same Bundle instance serves as the arguments of createNewAdsFragment, so values put into
     * it later still reach that fragment.
     */
    private Bundle bundle;
    private AdsAdapter adsAdapter;
    private List<AdsModel> adsList;
    private PremiumDialog dialog;
    private SharedPrefManager sharedPrefManager;
    private ApiManager apiManager;

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {

        View view = inflater.inflate(
                R.layout.fragment_slider_ads,
                container,
                false
        );

        MainViewModelFactory factory =
                new MainViewModelFactory(getContext());

        viewModel =
                new ViewModelProvider(this, factory)
                        .get(MainViewModel.class);


        // The Bundle is attached to the create fragment right after both are made; the click
        // handler fills it before the transaction commits, and the same fragment and bundle are
        // reused on every click.
        bundle = new Bundle();

        createNewAdsFragment = new CreateNewAdsFragment();
        sharedPrefManager = SharedPrefManager.getInstance(getContext());
        apiManager = new ApiManager(getContext());

        dialog = new PremiumDialog(getContext());

        createNewAdsFragment.setArguments(bundle);

        btnCreateNewSliderAds = view.findViewById(R.id.btnCreateNewSliderAds);
        recyclerViewAdsItemShow = view.findViewById(R.id.recyclerViewAdsItemShow);
        notAppDataText = view.findViewById(R.id.notAppDataText);

        btnCreateNewSliderAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upper-case key SLIDER_ADS differs from the lower-case slider_ads key used
                // for editing.
                bundle.putString("SLIDER_ADS", SLIDER_ADS);

                getParentFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragmentContainerAdsNetwork, createNewAdsFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });

        // The adapter holds this same list object; loadAdsDetails changes it in place and then
        // notifies the adapter.
        adsList = new ArrayList<>();
        recyclerViewAdsItemShow.setLayoutManager(new LinearLayoutManager(getContext()));

        adsAdapter = new AdsAdapter(getContext(), adsList, new AdsAdapter.OnAdsClickListener() {
            @Override
            public void onAdsClick(AdsModel adsModel) {

                // A fresh Bundle for each tap, so one ad's values never carry over to another; the
                // numeric id is passed as a string.
                Bundle bundle = new Bundle();

                bundle.putString("slider_ads", SLIDER_ADS_EDIT);
                bundle.putString("ads_id", String.valueOf(adsModel.getId()));
                bundle.putString("ads_title", adsModel.getAd_title());
                bundle.putString("redirect_url", adsModel.getRedirect_url());
                bundle.putString("button_text", adsModel.getButton_text());
                bundle.putString("start_date", adsModel.getStart_date());
                bundle.putString("end_date", adsModel.getEnd_date());
                bundle.putString("priority", adsModel.getPriority());
                bundle.putString("status", adsModel.getStatus());
                bundle.putString("image_url", adsModel.getBanner_image().trim());

                UpdateAdsFragment updateAdsFragment = new UpdateAdsFragment();
                updateAdsFragment.setArguments(bundle);

                getParentFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragmentContainerAdsNetwork, updateAdsFragment)
                        .addToBackStack(null)
                        .commit();

            }

            @Override
            public void onAdsLongClick(AdsModel adsModel) {
                // Delete triggers the request; Cancel has an empty listener, so nothing is sent.
                dialog.showDialog("Delete Advertisement",
                        "Are you sure you want to permanently delete the " +
                                "advertisement \"" + adsModel.getAd_title() + "\"? " +
                                "This action cannot be undone.",
                        getResources().getDrawable(R.drawable.logo), "Delete",
                        v -> {
                            sendAdsDeleteRequest(adsModel);
                        },
                        null, null, "Cancel", v -> {

                        });
            }
        });
        recyclerViewAdsItemShow.setAdapter(adsAdapter);

        loadAdsData();

        return view;
    }

    private void sendAdsDeleteRequest(AdsModel adsModel) {

        // Only the session token and the ad id are sent.
        Map<String, String> params = new HashMap<>();

        params.put("token", sharedPrefManager.getToken());
        params.put("ads_id", String.valueOf(adsModel.getId()));

        dialog.showProgressDialog("Please wait...", false);


        apiManager.connect_to_server("ads_delete_request",
                params, new ApiRequest.ApiCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // An answer that arrives after the screen was left is dropped.
                        if (!isAdded()) return;
                        dialog.hideProgressDialog();

                        try {

                            JSONObject jsonResponse = new JSONObject(response);

                            int status = jsonResponse.optInt("status", 0);
                            String message = jsonResponse.optString("message");

                            if (status == 1) {
                                // The list is not changed here; it is rebuilt only when the
                                // observer in loadAdsData receives new data.
                                viewModel.loadData(null);
                                dialog.showDialog("Ad Delete Successful", message,
                                        getResources().getDrawable(R.drawable.logo), "Okey",
                                        null, null, null, null, null);
                            } else {
                                dialog.showDialog(adsModel.getAd_title() + " Ad Delete Failed", message,
                                        getResources().getDrawable(R.drawable.logo), "Okey",
                                        null, null, null, null, null);
                            }
                        } catch (Exception e) {
                            // Shown when the response is not valid JSON.
                            dialog.showDialog("Parsing Error", e.getMessage(),
                                    getResources().getDrawable(R.drawable.logo), "Okey",
                                    null, null, null, null, null);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (!isAdded()) return;
                        dialog.hideProgressDialog();
                        dialog.showDialog(adsModel.getAd_title() + " Ad Delete Failed", error,
                                getResources().getDrawable(R.drawable.logo), "Okey",
                                null, null, null, null, null);
                    }
                });
    }

    // ========================= LOAD DATA =========================

    private void loadAdsData() {

        if (viewModel == null) return;

        // The observer is tied to the view lifecycle, so it stops when the view is destroyed; it
        // ignores the emitted value and always re-reads the list from the AppDataManager
        // singleton.
        viewModel.getLiveData().observe(
                getViewLifecycleOwner(),
                data -> {

                    loadAdsDetails(AppDataManager.getInstance().getSuper_admin_allAds());
                }
        );
    }

    // ========================= CROSS FADE =========================

    private void crossFade(View showView, View hideView) {

        // The incoming view starts fully transparent but visible and fades in over 150 ms, while
        // the outgoing view fades out and is set to GONE only when its animation ends.
        showView.setAlpha(0f);
        showView.setVisibility(View.VISIBLE);

        showView.animate()
                .alpha(1f)
                .setDuration(150)
                .start();

        hideView.animate()
                .alpha(0f)
                .setDuration(150)
                .withEndAction(() -> hideView.setVisibility(View.GONE))
                .start();
    }

    private void loadAdsDetails(JSONArray data) {

        // Clearing first makes each emission replace the list rather than append to it.
        adsList.clear();

        // A null array is handled as an empty one, so the empty-data text is shown.
        if (data == null) data = new JSONArray();

        for (int i = 0; i < data.length(); i++) {

            try {

                JSONObject obj = data.getJSONObject(i);

                // A missing ad_type makes getString throw, and the catch below skips that entry.
                String ad_type = obj.getString("ad_type");

                // The comparison ignores case, so "Slider" is kept while "banner" is skipped.
                if (!SLIDER_ADS.equalsIgnoreCase(ad_type)) {
                    continue; // Skip non-slider ads
                }

                // Each getString or getInt throws when its key is missing or has the wrong type,
                // skipping only this entry; priority uses optString, so a missing value becomes an
                // empty string.
                AdsModel adsModel = new AdsModel(
                        obj.getInt("id"),
                        obj.getString("super_admin_id"),
                        obj.getString("ad_title"),
                        ad_type,
                        obj.getString("banner_image"),
                        obj.getString("redirect_url"),
                        obj.getString("button_text"),
                        obj.getString("start_date"),
                        obj.getString("end_date"),
                        obj.optString("priority"),
                        obj.getInt("total_clicks"),
                        obj.getInt("total_views"),
                        obj.getString("status"),
                        obj.getString("created_at"),
                        obj.getString("updated_at")
                );

                adsList.add(adsModel);

            } catch (JSONException e) {

                e.printStackTrace();

            }
        }

        // An empty list after filtering fades in the empty-data text; otherwise the list fades in.
        if (adsList == null || adsList.isEmpty()) {

            crossFade(
                    notAppDataText,
                    recyclerViewAdsItemShow
            );

        } else {

            crossFade(
                    recyclerViewAdsItemShow,
                    notAppDataText
            );

        }

        // The whole list is refreshed at once, since entries may have been removed or replaced
        // anywhere.
        adsAdapter.notifyDataSetChanged();
    }
}
