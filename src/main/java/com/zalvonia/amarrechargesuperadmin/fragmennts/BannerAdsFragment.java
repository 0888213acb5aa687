/*
 * Shows the super admin's banner ads as a list and links to the screens that create, edit and
 * delete them. onCreateView builds the view model, helpers and adapter, then observes the view
 * model's live data. On each emission the full ads array is read from AppDataManager, only entries
 * whose ad_type equals "banner" (case ignored) are kept, and a cross-fade swaps between the list
 * and a placeholder. A tap opens UpdateAdsFragment with the ad's fields in a Bundle, and a
 * confirmed long press posts a delete request. After a delete succeeds the view model reloads,
 * which sends the list back through the same observer.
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

public class BannerAdsFragment extends Fragment {

    private MainViewModel viewModel;
    private SharedPrefManager sharedPrefManager;
    private ApiManager apiManager;
    private PremiumDialog dialog;

    private MaterialCardView btnCreateNewBannerAds;
    private TextView notAppDataText;
    private RecyclerView recyclerViewAdsItemShow;

    private List<AdsModel> adsList;
    private AdsAdapter adsAdapter;
    /**
     * This Bundle is set as createNewAdsFragment's arguments in onCreateView and filled in the
     * create button's handler, so the key is in place before that fragment is shown.
     */
    Bundle bundle;
    private CreateNewAdsFragment createNewAdsFragment;

    /**
     * Used both to filter ads by ad_type and as the value passed to the create screen under the
     * key "BANNER_ADS".
     */
    private String BANNER_ADS="banner";
    private String BANNER_ADS_EDIT="banner_ads_edit";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_banner_ads, container, false);
        MainViewModelFactory factory = new MainViewModelFactory(getContext());
        // Because the provider is scoped to this fragment, the same MainViewModel instance is
        // returned while the fragment lives, and the factory supplies the context it is built
        // with.
        viewModel = new ViewModelProvider(this, factory).get(MainViewModel.class);


        bundle=new Bundle();
        createNewAdsFragment=new CreateNewAdsFragment();
        sharedPrefManager=SharedPrefManager.getInstance(getContext());
        apiManager = new ApiManager(getContext());
        dialog = new PremiumDialog(getContext());
        // The arguments are attached once, before the fragment is ever added, and the Bundle
        // object is changed later rather than replaced.
        createNewAdsFragment.setArguments(bundle);


        btnCreateNewBannerAds = view.findViewById(R.id.btnCreateNewBannerAds);
        recyclerViewAdsItemShow = view.findViewById(R.id.recyclerViewAdsItemShow);
        notAppDataText = view.findViewById(R.id.notAppDataText);

        adsList = new ArrayList<>();

        recyclerViewAdsItemShow.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter keeps a reference to adsList, so loadAdsDetails must change that same list
        // in place and notify the adapter instead of assigning a new list.
        adsAdapter=new AdsAdapter(getContext(), adsList, new AdsAdapter.OnAdsClickListener() {
            @Override
            public void onAdsClick(AdsModel adsModel) {
                Bundle editAdsData = new Bundle();
                // The edit screen receives the marker under the key "banner_ads", while the create
                // flow uses the key "BANNER_ADS".
                editAdsData.putString("banner_ads",BANNER_ADS_EDIT);
                editAdsData.putString("ads_id",String.valueOf(adsModel.getId()));
                editAdsData.putString("ads_title",adsModel.getAd_title());
                editAdsData.putString("redirect_url",adsModel.getRedirect_url());
                editAdsData.putString("button_text",adsModel.getButton_text());
                editAdsData.putString("start_date",adsModel.getStart_date());
                editAdsData.putString("end_date",adsModel.getEnd_date());
                editAdsData.putString("priority",adsModel.getPriority());
                editAdsData.putString("status",adsModel.getStatus());
                editAdsData.putString("image_url",adsModel.getBanner_image().trim());
                UpdateAdsFragment updateAdsFragment=new UpdateAdsFragment();
                updateAdsFragment.setArguments(editAdsData);
                // Because of addToBackStack, Back returns here, and the list view is rebuilt
                // through onCreateView, which reloads the ads.
                getParentFragmentManager().beginTransaction().replace(R.id.fragmentContainerAdsNetwork, updateAdsFragment).addToBackStack(null).commit();
            }

            @Override
            public void onAdsLongClick(AdsModel adsModel) {
                // Only the "Delete" action calls sendAdsDeleteRequest, and the "Cancel" action has
                // an empty handler.
                dialog.showDialog("Delete Advertisement",
                        "Are you sure you want to permanently delete the advertisement \""+adsModel.getAd_title()+"\"? This action cannot be undone.",
                        getResources().getDrawable(R.drawable.logo),"Delete",(v)->sendAdsDeleteRequest(adsModel),
                        null,null, "Cancel",(v)->{

                });
            }
        });



        recyclerViewAdsItemShow.setAdapter(adsAdapter);

        btnCreateNewBannerAds.setOnClickListener(v->{
            bundle.putString("BANNER_ADS",BANNER_ADS);
            getParentFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragmentContainerAdsNetwork,createNewAdsFragment)
                    .addToBackStack(null)
                    .commit();
        });

        loadAdsData();

        return view;
    }
    /**
     * Sends the session token and the ad id under "ads_delete_request". The result arrives
     * asynchronously in one of the two callbacks, and each callback reports it in a dialog.
     */
    private void sendAdsDeleteRequest(AdsModel adsModel) {
        Map<String, String> requestData = new HashMap<>();
        requestData.put("token", sharedPrefManager.getToken());
        requestData.put("ads_id", String.valueOf(adsModel.getId()));
        dialog.showProgressDialog("Please wait...", false);
        apiManager.connect_to_server("ads_delete_request", requestData, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // An answer that arrives after the screen was left is dropped.
                if (!isAdded()) return;
                // The progress dialog is hidden before parsing so it is dismissed on every path below.
                dialog.hideProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing or non-numeric status defaults to 0, so it is handled as a
                        // failure.
                        int status = jsonObject.optInt("status", 0);
                        String message = jsonObject.optString("message");
                        // On success the shared data reloads, so the deleted ad leaves adsList.
                        if (status == 1) {
                            // No callback is passed, so the refreshed ads only reach the screen
                            // through the live data observer registered in loadAdsData.
                            viewModel.loadData(null);
                            dialog.showDialog(
                                    "Ad Delete Successful",
                                    message,
                                    getResources().getDrawable(R.drawable.logo),
                                    "Okey",
                                    null, null, null, null,null
                            );
                        }else {
                            dialog.showDialog(
                                    adsModel.getAd_title()+" Ad Delete Failed",
                                    message,
                                    getResources().getDrawable(R.drawable.logo),
                                    "Okey",
                                    null, null, null, null,null
                            );
                        }
                    } catch (Exception e) {
                        // Catches a malformed response body, for example one that is not a JSON
                        // object, and shows the exception message as the dialog text.
                        dialog.showDialog(
                                "Parsing Error",
                                e.getMessage(),
                                getResources().getDrawable(R.drawable.logo),
                                "Okey",
                                null, null, null, null,null
                        );
                    }
            }

            @Override
            public void onError(String error) {
                // Applies the same guard as onSuccess, so no dialog is touched after the fragment
                // is detached.
                if (!isAdded()) return;
                dialog.hideProgressDialog();
                dialog.showDialog(
                        adsModel.getAd_title()+" Ad Delete Failed",
                        error,
                        getResources().getDrawable(R.drawable.logo),
                        "Okey",
                        null, null, null, null,null
                );
            }
        });
    }
    /**
     * The observer is bound to the view's lifecycle, so it is removed when the view is destroyed
     * and added again when the view is rebuilt. LiveData hands an active observer its latest
     * value, so data that is already loaded fills the list straight away.
     */
    private void loadAdsData() {
        if (viewModel == null) return;
        viewModel.getLiveData().observe(getViewLifecycleOwner(), appDataBundle -> {
            // The emitted bundle is ignored and the ads are read from the AppDataManager
            // singleton, so that store must be updated before the live data emits.
            loadAdsDetails(AppDataManager.getInstance().getSuper_admin_allAds());
        });
    }

    /**
     * Fades showView in from fully transparent over 150 ms while hideView fades out. hideView is
     * set to GONE only when its fade ends, so it stops taking layout space after the animation.
     */
    private void crossFade(View showView, View hideView) {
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

    private void loadAdsDetails(JSONArray adsDetailsJsonArray) {
        // The list is cleared first, and a null array counts as no ads, so the placeholder shows.
        adsList.clear();
        if (adsDetailsJsonArray == null) adsDetailsJsonArray = new JSONArray();

        // Each entry has its own try block, so an entry with a missing required key or a wrong
        // type is skipped and the others still load. priority uses optString, so a missing
        // priority gives an empty string and does not drop the ad.
        for (int i = 0; i < adsDetailsJsonArray.length(); i++) {
            try {
                JSONObject obj = adsDetailsJsonArray.getJSONObject(i);
                String ads_type = obj.getString("ad_type");
                // For example, ad_type "Banner" or "BANNER" is kept, and any other type is left
                // out of this list.
                if(BANNER_ADS.equalsIgnoreCase(ads_type)) {
                    AdsModel ad = new AdsModel(obj.getInt("id"),
                            obj.getString("super_admin_id"),
                            obj.getString("ad_title"),
                            ads_type,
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
                    adsList.add(ad);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (adsList == null || adsList.isEmpty()) {
            crossFade(notAppDataText,recyclerViewAdsItemShow);
        }else{
            crossFade(recyclerViewAdsItemShow,notAppDataText);
        }

        // The whole list is rebuilt on every emission, so every row is redrawn.
        adsAdapter.notifyDataSetChanged();
    }


}
