/*
 * Shows the admin's popup-type advertisements in a list and routes to create, edit and delete
 * screens. onCreateView wires the views, builds the adapter over one list, and subscribes to the
 * view model's live data. Each emission reads the full ad array from AppDataManager, keeps only
 * entries whose ad_type matches "popup", and cross-fades between the list and an empty-state text.
 * A tap opens UpdateAdsFragment with the ad's fields, a long press confirms and posts a delete
 * request, and a successful delete calls loadData on the same view model whose live data feeds the
 * list.
 */
package com.zalvonia.amarrechargesuperadmin.fragmennts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

public class PopupAdsFragment extends Fragment {

    /**
     * Serves two roles: the ad_type value that loadAdsDetails filters on, and the value passed to
     * CreateNewAdsFragment under the key "INTERSTITIAL_ADS".
     */
    public String INTERSTITIAL_ADS = "popup";
    /**
     * Passed to UpdateAdsFragment under the key "popup_ads".
     */
    private String INTERSTITIAL_ADS_EDIT = "popup_ads_edit";

    private MaterialCardView btnCreateNewPopupAds;

    private RecyclerView recyclerViewAdsItemShow;

    /**
     * Handed to AdsAdapter once and then cleared and refilled in place, so the adapter keeps the
     * same list reference and only needs notifyDataSetChanged.
     */
    private List<AdsModel> adsList;
    private AdsAdapter adsAdapter;

    private TextView notAppDataText;

    private MainViewModel viewModel;

    private Bundle bundle;

    private CreateNewAdsFragment createNewAdsFragment;

    private SharedPrefManager sharedPrefManager;
    private ApiManager apiManager;
    private PremiumDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_popup_ads, container, false);

        MainViewModelFactory factory = new MainViewModelFactory(getContext());
        // The owner is this fragment, not its view, so the view model is scoped to the fragment's
        // lifecycle.
        viewModel = new ViewModelProvider(this, factory).get(MainViewModel.class);


        btnCreateNewPopupAds = view.findViewById(R.id.btnCreateNewPopupAds);
        recyclerViewAdsItemShow = view.findViewById(R.id.recyclerViewAdsItemShow);
        notAppDataText = view.findViewById(R.id.notAppDataText);

        // One bundle and one create fragment per created view; the create button's listener fills
        // this same Bundle instance later, at click time.
        bundle = new Bundle();
        createNewAdsFragment = new CreateNewAdsFragment();

        sharedPrefManager = SharedPrefManager.getInstance(getContext());
        apiManager = new ApiManager(getContext());
        dialog = new PremiumDialog(getContext());

        createNewAdsFragment.setArguments(bundle);

        btnCreateNewPopupAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The value is "popup", so the create screen receives the popup ad type.
                bundle.putString("INTERSTITIAL_ADS", INTERSTITIAL_ADS);

                // Replaces the content of fragmentContainerAdsNetwork and adds the step to the
                // back stack, so back returns to this list; the same createNewAdsFragment instance
                // is used on every click.
                getParentFragmentManager().beginTransaction()
                        .replace(R.id.fragmentContainerAdsNetwork, createNewAdsFragment)
                        .addToBackStack(null)
                        .commit();

            }
        });

        adsList = new ArrayList<>();

        recyclerViewAdsItemShow.setLayoutManager(new LinearLayoutManager(getContext()));
        adsAdapter = new AdsAdapter(getContext(), adsList, new AdsAdapter.OnAdsClickListener() {
            @Override
            public void onAdsClick(AdsModel adsModel) {

                // A fresh bundle per tap, holding only strings; the numeric id is converted with
                // String.valueOf.
                Bundle editBundle = new Bundle();
                editBundle.putString("popup_ads", INTERSTITIAL_ADS_EDIT);
                editBundle.putString("ads_id", String.valueOf(adsModel.getId()));
                editBundle.putString("ads_title", adsModel.getAd_title());
                editBundle.putString("redirect_url", adsModel.getRedirect_url());
                editBundle.putString("button_text", adsModel.getButton_text());
                editBundle.putString("start_date", adsModel.getStart_date());
                editBundle.putString("end_date", adsModel.getEnd_date());
                editBundle.putString("priority", adsModel.getPriority());
                editBundle.putString("status", adsModel.getStatus());
                // Whitespace around the banner image address is trimmed before it is passed on.
                editBundle.putString("image_url", adsModel.getBanner_image().trim());


                UpdateAdsFragment updateAdsFragment = new UpdateAdsFragment();
                updateAdsFragment.setArguments(editBundle);

                getParentFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainerAdsNetwork, updateAdsFragment)
                    .addToBackStack(null)
                    .commit();

            }

            @Override
            public void onAdsLongClick(AdsModel adsModel) {

                // "Delete" runs sendAdsDeleteRequest for the pressed ad, and the "Cancel" listener
                // does nothing.
                dialog.showDialog(
                        "Delete Advertisement",
                        "Are you sure you want to permanently delete the advertisement " +
                                "\"" + adsModel.getAd_title() + "\"? This action cannot be undone.",
                        getResources().getDrawable(R.drawable.logo),

                        "Delete", v -> sendAdsDeleteRequest(adsModel), null, null, "Cancel", v -> {}
                );

            }
        });

        recyclerViewAdsItemShow.setAdapter(adsAdapter);



        // Runs after the adapter and views exist, because every emission calls loadAdsDetails,
        // which uses both.
        loadAdsData();




        return view;
    }

    /**
     * Sends the session token and the ad id to "ads_delete_request". Every outcome hides the
     * progress dialog before showing a result, unless the screen was left before the answer.
     */
    private void sendAdsDeleteRequest(AdsModel adsModel) {

        Map<String, String> requestData = new HashMap<>();
        requestData.put("token", sharedPrefManager.getToken());
        requestData.put("ads_id", String.valueOf(adsModel.getId()));

        dialog.showProgressDialog("Please wait...", false);

        apiManager.connect_to_server("ads_delete_request", requestData, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {

                // getResources() below needs the fragment to be attached, so a late reply is
                // dropped here.
                if (!isAdded()) return;
                dialog.hideProgressDialog();


                try {
                    JSONObject responseObject = new JSONObject(response);
                    // A missing or non-numeric status becomes 0, which takes the failure branch.
                    int status = responseObject.optInt("status", 0);
                    String message = responseObject.optString("message");

                    if (status == 1) {

                        // Asks the view model to reload; the list changes only if its live data
                        // emits again.
                        viewModel.loadData(null);
                        dialog.showDialog(
                                "Ad Delete Successful",
                                message,
                                getResources().getDrawable(R.drawable.logo),

                                "Okey", null, null, null, null, null
                        );

                    } else {

                        dialog.showDialog(
                                adsModel.getAd_title() + " Ad Delete Failed",
                                message,
                                getResources().getDrawable(R.drawable.logo),

                                "Okey", null, null, null, null, null
                        );

                    }

                } catch (Exception e) {
                    // Reached when the response is not a JSON object, for example a plain-text
                    // error page, and shows the parser's message.
                    dialog.showDialog(
                            "Parsing Error",
                            e.getMessage(),
                            getResources().getDrawable(R.drawable.logo),

                            "Okey", null, null, null, null, null
                    );
                }
            }

            @Override
            public void onError(String error) {

                if (!isAdded()) return;
                dialog.hideProgressDialog();

                dialog.showDialog(
                        adsModel.getAd_title() + " Ad Delete Failed",
                        error,
                        getResources().getDrawable(R.drawable.logo),

                        "Okey", null, null, null, null, null
                );

            }
        });
    }

    /**
     * Returns without observing if the view model is null.
     */
    private void loadAdsData() {
        if (viewModel == null) {
            return;
        }

        // Observing with the view lifecycle owner removes the observer when the view is destroyed;
        // the emitted value is ignored and the ads come from the AppDataManager singleton.
        viewModel.getLiveData()
                .observe(getViewLifecycleOwner(), mainItems -> loadAdsDetails(
                        AppDataManager.getInstance().getSuper_admin_allAds()));
    }
    
    /**
     * Starts showView fully transparent and fades it in over 150 ms while hideView fades out;
     * hideView becomes GONE only when its fade ends, so both overlap briefly.
     */
    private void crossFade(View showView, View hideView) {
        showView.setAlpha(0f);
        showView.setVisibility(View.VISIBLE);
        showView.animate().alpha(1f).setDuration(150).start();

        hideView.animate().alpha(0f).setDuration(150)
                .withEndAction(() -> hideView.setVisibility(View.GONE))
                .start();
    }

    private void loadAdsDetails(JSONArray jsonArray) {
        // Cleared before the null check; a null array counts as no ads, so the placeholder shows.
        adsList.clear();

        if (jsonArray == null) jsonArray = new JSONArray();

        // Each entry is parsed in its own try block, so a JSONException skips only that entry; the
        // model is added only after all fields are read, so no half-built ad enters the list.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject obj = jsonArray.getJSONObject(i);

                // A missing ad_type throws, and the entry is skipped like any other malformed
                // entry.
                String adType = obj.getString("ad_type");

                // The comparison ignores case: "Popup" or "POPUP" is kept, while "banner" is
                // skipped.
                if (INTERSTITIAL_ADS.equalsIgnoreCase(adType)) {
                    // Priority is read with optString, so it may be absent; every other field is
                    // required and must have the right type, since getInt fails on a non-numeric
                    // value.
                    AdsModel ads = new AdsModel(
                            obj.getInt("id"),
                            obj.getString("super_admin_id"),
                            obj.getString("ad_title"),
                            adType,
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

                    adsList.add(ads);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // At least one popup ad shows the list and hides the placeholder; an empty result does the
        // opposite.
        if (adsList != null && !adsList.isEmpty()) {
            crossFade(recyclerViewAdsItemShow, notAppDataText);
        } else {
            crossFade(notAppDataText, recyclerViewAdsItemShow);
        }

        // Called after the list is fully rebuilt, so the adapter redraws from the new contents in
        // one pass.
        adsAdapter.notifyDataSetChanged();
    }


}
