/*
 * Shows and edits the settings of the plan named Premium for a super-admin. Whenever the view
 * model's live data emits a non-null bundle, the plan list held by AppDataManager is searched for
 * this plan. The match becomes a SubscriptionPlans object, is stored in AppSession and is drawn by
 * updateUI. Each edit card opens a PremiumDialog filled with the text on screen; on save, the
 * label is mapped to a server column name and the text to the form the server stores, then sent
 * through ApiManager. A reply status of 1 updates the local object and redraws the screen, and
 * tapping the active-users card opens SubscriptionViewFragment for this plan.
 */
package com.zalvonia.amarrechargesuperadmin.fragmennts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.card.MaterialCardView;
import com.zalvonia.amarrechargesuperadmin.R;
import com.zalvonia.amarrechargesuperadmin.api.ApiManager;
import com.zalvonia.amarrechargesuperadmin.api.ApiRequest;
import com.zalvonia.amarrechargesuperadmin.app.PremiumDialog;
import com.zalvonia.amarrechargesuperadmin.helpers.AppSession;
import com.zalvonia.amarrechargesuperadmin.helpers.DateTimeHelper;
import com.zalvonia.amarrechargesuperadmin.helpers.SharedPrefManager;
import com.zalvonia.amarrechargesuperadmin.models.SubscriptionPlans;
import com.zalvonia.amarrechargesuperadmin.utils.AppDataManager;
import com.zalvonia.amarrechargesuperadmin.utils.MainViewModel;
import com.zalvonia.amarrechargesuperadmin.utils.MainViewModelFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PremiumPlanFragment extends Fragment {

    private TextView texviewCopyRight;
    private MaterialCardView cardPlanActiveUsers;
    /**
     * Bound in initView. The observer, the edit listeners and updateUI all read these views, so
     * initView has to run before any of them.
     */
    private TextView planActiveUsers,planStatus, textViewPlanName, textViewPlanPrice, textViewPlanDurationDays, textViewMaxUser, texviewMaxApiCallsPerDay, texviewCommissionEditable, texviewAdsEnabled, texviewPrioritySupport, texviewCustomDomainUse, texviewCreatedAt, texviewUpdatedAt,palnTopStatus;
    private MainViewModel viewModel;
    private SharedPrefManager sharedPrefManager;
    private PremiumDialog dialog;
    private ApiManager apiManager;
    /**
     * Plan last parsed from the plan list. It stays null until an entry named PLAN_NAME is found,
     * and the success handler only changes it when it is set.
     */
    private SubscriptionPlans subscriptionPlans;
    /**
     * Server column chosen in openEditDialog's save callback just before updateDataToServer is
     * called with it. Each save overwrites it.
     */
    private String collumName;
    /**
     * Used three ways: matched case-insensitively against each plan's name, sent as planName in
     * every update, and passed to SubscriptionViewFragment as plan_name.
     */
    public static final String PLAN_NAME = "Premium";

    // Edit field name constants
    public static final String FIELD_PLAN_PRICE = "Plan Price";
    /**
     * Each label goes to the dialog as the field name and is also a case in two switches, in
     * openEditDialog and in the success handler. Strings in a switch are compared with equals, so
     * the labels must stay distinct and exact.
     */
    public static final String FIELD_PLAN_DURATION = "Plan Duration";
    public static final String FIELD_MAX_USER_CREATE = "Maximum User Create";
    public static final String FIELD_MAX_API_CALLS = "Maximum API Calls Per Day";
    public static final String FIELD_COMMISSION_EDITABLE = "Commission Editable";
    public static final String FIELD_ADS_ENABLED = "Ads Enabled";
    public static final String FIELD_PRIORITY_SUPPORT = "Priority Support";
    public static final String FIELD_CUSTOM_DOMAIN_USE = "Custom Domain Use";
    public static final String FIELD_PLAN_STATUS = "Plan Status";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_premium_plan, container, false);

        MainViewModelFactory factory = new MainViewModelFactory(getContext());
        // Passing this fragment as the owner ties the view model to this fragment, not to its
        // activity.
        viewModel = new ViewModelProvider(this, factory).get(MainViewModel.class);
        sharedPrefManager = SharedPrefManager.getInstance(getContext());
        dialog = new PremiumDialog(getContext());
        apiManager = new ApiManager(getContext());

        initView(view);

        viewModel.getLiveData().observe(getViewLifecycleOwner(), bundle -> {
            if (bundle == null)
                return;

            // The bundle's contents are not read. A non-null emission only tells the fragment to
            // rebuild the plan from AppDataManager's stored list.
            loadUserPlan(AppDataManager.getInstance().getUser_plans());
        });

        // Setup all edit listeners
        setupEditListener(view.findViewById(R.id.cardPlanPriceEdit), textViewPlanPrice, FIELD_PLAN_PRICE);
        // Each card's click reads its paired TextView at click time, so the dialog opens with
        // whatever updateUI last drew there.
        setupEditListener(view.findViewById(R.id.cardPlanDurationDaysEdit), textViewPlanDurationDays, FIELD_PLAN_DURATION);
        setupEditListener(view.findViewById(R.id.cardMaxUserCreateEdit), textViewMaxUser, FIELD_MAX_USER_CREATE);
        setupEditListener(view.findViewById(R.id.cardMaxApiCallsPerDayEdit), texviewMaxApiCallsPerDay, FIELD_MAX_API_CALLS);
        setupEditListener(view.findViewById(R.id.cardCommissionEditableEdit), texviewCommissionEditable, FIELD_COMMISSION_EDITABLE);
        setupEditListener(view.findViewById(R.id.cardAdsEnabledEdit), texviewAdsEnabled, FIELD_ADS_ENABLED);
        setupEditListener(view.findViewById(R.id.cardPrioritySupportEdit), texviewPrioritySupport, FIELD_PRIORITY_SUPPORT);
        setupEditListener(view.findViewById(R.id.cardCustomDomainUseEdit), texviewCustomDomainUse, FIELD_CUSTOM_DOMAIN_USE);
        setupEditListener(view.findViewById(R.id.cardPlanStatusEdit), planStatus, FIELD_PLAN_STATUS);

        return view;
    }


    private void initView(View view) {
        palnTopStatus = view.findViewById(R.id.palnTopStatus);
        planActiveUsers = view.findViewById(R.id.planActiveUsers);
        textViewPlanName = view.findViewById(R.id.textViewPlanName);
        textViewPlanPrice = view.findViewById(R.id.textViewPlanPrice);
        textViewPlanDurationDays = view.findViewById(R.id.textViewPlanDurationDays);
       textViewMaxUser = view.findViewById(R.id.textViewMaxUser);
        texviewMaxApiCallsPerDay = view.findViewById(R.id.texviewMaxApiCallsPerDay);
        texviewCommissionEditable = view.findViewById(R.id.texviewCommissionEditable);
        texviewAdsEnabled = view.findViewById(R.id.texviewAdsEnabled);

        texviewPrioritySupport = view.findViewById(R.id.texviewPrioritySupport);
        texviewCustomDomainUse = view.findViewById(R.id.texviewCustomDomainUse);
        planStatus = view.findViewById(R.id.planStatus);
        texviewCreatedAt = view.findViewById(R.id.texviewCreatedAt);
      texviewUpdatedAt = view.findViewById(R.id.texviewUpdatedAt);
        texviewCopyRight = view.findViewById(R.id.texviewCopyRight);
        cardPlanActiveUsers = view.findViewById(R.id.cardPlanActiveUsers);

        // Opens the subscriber list for this plan inside the parent's container
        // fragmentContainerSubscriptionPlan.
        cardPlanActiveUsers.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The key plan_name is the argument SubscriptionViewFragment receives, holding the
                // value Premium.
                bundle.putString("plan_name", PLAN_NAME);

                SubscriptionViewFragment subscriptionViewFragment = new SubscriptionViewFragment();
                subscriptionViewFragment.setArguments(bundle);

                FragmentManager fragmentManager = getParentFragmentManager();
                Fragment fragment = fragmentManager.findFragmentById(R.id.fragmentContainerSubscriptionPlan);
                // If the container already shows a SubscriptionViewFragment, the click does
                // nothing, so repeated taps don't stack copies on the back stack.
                if (!(fragment instanceof SubscriptionViewFragment)) {

                    // Adding to the back stack lets Back bring this plan screen back after the
                    // replace.
                    fragmentManager
                            .beginTransaction()
                            .replace(R.id.fragmentContainerSubscriptionPlan, subscriptionViewFragment)
                            .addToBackStack(null)
                            .commit();
                }

            }
        });

    }

    /**
     * Scans the array in order and stops at the first entry whose name equals PLAN_NAME, ignoring
     * case. A null or empty array, or no match, leaves the current plan and screen unchanged.
     */
    private void loadUserPlan(JSONArray jsonArray) {
        try {
            if (jsonArray != null && jsonArray.length() > 0) {

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);

                    String planName = obj.optString("name");
                    if (PLAN_NAME.equalsIgnoreCase(planName)) {

                        // The opt getters never throw on a missing key: a missing int gives 0, a
                        // missing string gives "", and a missing price gives NaN, which updateUI
                        // then shows as "NaN".
                        subscriptionPlans = new SubscriptionPlans(
                                obj.optInt("id"),
                                obj.optString("name"),
                                obj.optDouble("price"),
                                obj.optInt("duration_days"),
                                obj.optInt("max_users"),
                                obj.optInt("max_api_calls"),
                                obj.optInt("commission_editable"),
                                obj.optInt("ads_enabled"),
                                obj.optInt("priority_support"),
                                obj.optInt("custom_domain"),
                                obj.optString("status"),
                                obj.optString("created_at"),
                                obj.optString("updated_at"),
                                obj.optInt("total_users")
                        );

                        // The plan is stored in AppSession before updateUI runs, because updateUI
                        // reads it back from there instead of using the field.
                        AppSession.getInstance().setSubscriptionPlans(subscriptionPlans);
                        updateUI();
                        break;
                    }
                }
            }

        } catch (JSONException e) {
            // Only getJSONObject can throw here, when an element of the array is not a JSON
            // object. Entries checked before that element have already been scanned.
            Toast.makeText(getContext(), "JSON parse failed", Toast.LENGTH_LONG).show();
        }
    }

    private void updateUI() {
        // Built from the stored business name on every redraw, including redraws after a
        // successful edit.
        texviewCopyRight.setText("© 2026 " + sharedPrefManager.getSuperAdminBusinessName() + ". All rights reserved.");
        // Replaces the field with whatever AppSession holds, so the values drawn below come from
        // the session copy.
        subscriptionPlans = AppSession.getInstance().getSubscriptionPlans();

        if (subscriptionPlans != null) {

            // Only a status equal to Active, ignoring case, shows green. Any other value, such as
            // "inactive" or "", shows Inactive in red on both status labels.
            if(subscriptionPlans.status().equalsIgnoreCase("Active")){
                palnTopStatus.setText("Active");
                planStatus.setText("Active");

                palnTopStatus.setTextColor(getResources().getColor(R.color.status_verified));
                planStatus.setTextColor(getResources().getColor(R.color.status_verified));

            }else {
                palnTopStatus.setText("Inactive");
                planStatus.setText("Inactive");

                palnTopStatus.setTextColor(getResources().getColor(R.color.red));
                planStatus.setTextColor(getResources().getColor(R.color.red));
            }

            planActiveUsers.setText(String.valueOf(subscriptionPlans.total_users()));
            // String.valueOf on a double always adds a decimal part, so a price of 499 is shown as
            // "499.0". That is also the text the price dialog opens with.
            textViewPlanPrice.setText(String.valueOf(subscriptionPlans.price()));
            textViewPlanDurationDays.setText(String.valueOf(subscriptionPlans.duration_days()));
            textViewMaxUser.setText(String.valueOf(subscriptionPlans.max_users()));
          texviewMaxApiCallsPerDay.setText(String.valueOf(subscriptionPlans.max_api_calls()));


            // Only the value 1 counts as enabled. Any other integer, such as 0 or 2, shows No. The
            // same rule holds for the three flags below.
            if (subscriptionPlans.commission_editable() == 1) {
                texviewCommissionEditable.setText("Yes");
                texviewCommissionEditable.setTextColor(getResources().getColor(R.color.status_verified));
            } else {
                texviewCommissionEditable.setText("No");
                texviewCommissionEditable.setTextColor(getResources().getColor(R.color.status_unverified));
            }

            if (subscriptionPlans.ads_enabled() == 1) {
                texviewAdsEnabled.setText("Active");
                texviewAdsEnabled.setTextColor(getResources().getColor(R.color.status_verified));
            } else {
                texviewAdsEnabled.setText("Inactive");
               texviewAdsEnabled.setTextColor(getResources().getColor(R.color.status_unverified));
            }

            if (subscriptionPlans.priority_support() == 1) {
                texviewPrioritySupport.setText("Active");
                texviewPrioritySupport.setTextColor(getResources().getColor(R.color.status_verified));
            } else {
               texviewPrioritySupport.setText("Inactive");
               texviewPrioritySupport.setTextColor(getResources().getColor(R.color.status_unverified));
            }

            if (subscriptionPlans.custom_domain() == 1) {
                texviewCustomDomainUse.setText("Custom domain support is enabled for this plan");
                texviewCustomDomainUse.setTextColor(getResources().getColor(R.color.status_verified));
            } else {
                texviewCustomDomainUse.setText("Custom domain support is not available in this plan");
                texviewCustomDomainUse.setTextColor(getResources().getColor(R.color.status_unverified));
            }

            textViewPlanName.setText(subscriptionPlans.name());
          // created_at and updated_at are passed to DateTimeHelper as the raw strings from the
          // plan.
          texviewCreatedAt.setText(DateTimeHelper.formatDateTime(subscriptionPlans.created_at()));
            texviewUpdatedAt.setText(DateTimeHelper.formatDateTime(subscriptionPlans.updated_at()));

        }
    }

    private void setupEditListener(View editButton, TextView targetTextView, String fieldName) {
        // The view and label are captured in the lambda, so each card always edits the same field.
        editButton.setOnClickListener(v -> openEditDialog(targetTextView, fieldName));
    }

    private void openEditDialog(TextView textView, String fieldName) {

        // The text on screen is passed in as the starting value, so a save sends back the text as
        // edited in the dialog.
        dialog.showPlanDataEditDialog(textView.getText().toString(), fieldName, new PremiumDialog.SavePlanDialogListener() {
            @Override
            public void onSaveClick(String updateNewData) {
                // Turns the dialog label into the server's column name. Where the server stores a
                // number, the display text is turned into it too: for example, "Yes" becomes "1"
                // and "No" becomes "0". Status, price, max users and max API calls are sent as
                // typed.
                switch (fieldName) {
                    case FIELD_PLAN_STATUS:
                        collumName = "status";
                        break;
                    case FIELD_PLAN_PRICE:
                        collumName = "price";
                        break;
                    case FIELD_PLAN_DURATION:
                        collumName = "duration_days";
                        // Keeps only the digits, so "30 Days" is sent as "30".
                        updateNewData = String.valueOf(extractDays(updateNewData));
                        break;
                    case FIELD_MAX_USER_CREATE:
                        collumName = "max_users";
                        break;
                    case FIELD_MAX_API_CALLS:
                        collumName = "max_api_calls";
                        break;
                    case FIELD_COMMISSION_EDITABLE:
                        collumName = "commission_editable";
                        updateNewData = String.valueOf(updateNewData.equalsIgnoreCase("Yes") ? 1 : 0);
                        break;
                    case FIELD_ADS_ENABLED:
                        collumName = "ads_enabled";
                        updateNewData = String.valueOf(updateNewData.equalsIgnoreCase("Active") ? 1 : 0);
                        break;
                    case FIELD_PRIORITY_SUPPORT:
                        collumName = "priority_support";
                        updateNewData = String.valueOf(updateNewData.equalsIgnoreCase("Active") ? 1 : 0);
                        break;
                    case FIELD_CUSTOM_DOMAIN_USE:
                        collumName = "custom_domain";
                        // Only the word Available, ignoring case, gives 1. Any other text gives 0.
                        updateNewData = String.valueOf(updateNewData.equalsIgnoreCase("Available") ? 1 : 0);
                        break;
                }

                // Each of the nine labels wired up in onCreateView has a case above, so collumName
                // is always set before this call.
                updateDataToServer(fieldName, collumName, updateNewData);
            }

            @Override
            public void onCancelClick() {
                
            }
        });

    }


    /**
     * Deletes every non-digit and parses what is left. "1,095 days" becomes 1095, and text with no
     * digits becomes "", which makes parseInt throw, so 0 is returned. A digit run too long for an
     * int also ends in 0.
     */
    private int extractDays(String formattedDays) {
        try {
            return Integer.parseInt(formattedDays.replaceAll("[^0-9]", ""));
        } catch (Exception e) {
            return 0;
        }
    }


    private void updateDataToServer(String fieldName, String collumName, String updateNewData) {

        // The request names the plan, the column and the new value as a string, plus the stored
        // session token for the server.
        Map<String, String> map = new HashMap<>();
        map.put("planName", PLAN_NAME);
        map.put("columnName", collumName);
        map.put("value", updateNewData);
        map.put("token", sharedPrefManager.getToken());

        // The progress dialog stays open until one of the callbacks below hides it.
        dialog.showProgressDialog("Please wait", false);
        apiManager.connect_to_server("update_plan_configareation", map, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String result) {
                // The screen may have been left while the request ran.
                if (!isAdded()) return;
                // While the screen is there, the progress dialog is closed first on every path, so
                // no result dialog opens underneath it.
                dialog.hideProgressDialog();

                if (result == null || result.isEmpty()) {
                    dialog.showDialog("Error", "Empty server response", getResources().getDrawable(R.drawable.logo), "OK", null, null, null, null, null);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing status counts as 0, so the reply is treated as a failure and its
                    // message, or "Unknown error", is shown.
                    int status = jsonObject.optInt("status", 0);
                    String message = jsonObject.optString("message", "Unknown error");

                    if (status == 1) {
                        // A save made before the plan has loaded has no local copy to change; the
                        // next poll shows the saved value.
                        if (subscriptionPlans != null) switch (fieldName) {
                            case FIELD_PLAN_STATUS:
                                subscriptionPlans.setStatus(updateNewData);
                                break;
                            case FIELD_PLAN_PRICE:
                                // The value was sent as plain text. A price or count that doesn't
                                // parse as a number throws here, and the catch below shows Parsing
                                // Error even though the server reported success.
                                subscriptionPlans.setPrice(Double.parseDouble(updateNewData));
                                break;
                            case FIELD_PLAN_DURATION:
                                subscriptionPlans.setDuration_days(Integer.parseInt(updateNewData));
                                break;
                            case FIELD_MAX_USER_CREATE:
                                subscriptionPlans.setMax_users(Integer.parseInt(updateNewData));
                                break;
                            case FIELD_MAX_API_CALLS:
                                subscriptionPlans.setMax_api_calls(Integer.parseInt(updateNewData));
                                break;
                            case FIELD_COMMISSION_EDITABLE:
                                subscriptionPlans.setCommission_editable(Integer.parseInt(updateNewData));
                                break;
                            case FIELD_ADS_ENABLED:
                                subscriptionPlans.setAds_enabled(Integer.parseInt(updateNewData));
                                break;
                            case FIELD_PRIORITY_SUPPORT:
                                subscriptionPlans.setPriority_support(Integer.parseInt(updateNewData));
                                break;
                            case FIELD_CUSTOM_DOMAIN_USE:
                                subscriptionPlans.setCustom_domain(Integer.parseInt(updateNewData));
                                break;
                        }
                        // Redraws from AppSession so the edited value appears without waiting for
                        // the plan list to reload.
                        if (subscriptionPlans != null) updateUI();
                        dialog.showSuccessDialog("Plan Update Successful", fieldName, message, () -> {
                            // Success callback - no action needed
                        });
                    } else {
                        // On a failure the server's message is shown and the local plan is left
                        // unchanged.
                        dialog.showDialog("Plan Update Failed", message, getResources().getDrawable(R.drawable.logo), "Okey", null, null, null, null, null);
                    }
                } catch (Exception e) {
                    dialog.showDialog("Parsing Error", e.getMessage(), getResources().getDrawable(R.drawable.logo), "Okey", null, null, null, null, null);
                }
            }

            @Override
            public void onError(String error) {
                if (!isAdded()) return;
                dialog.hideProgressDialog();
                // A null error is replaced by "Unknown error" so the dialog never gets null as its
                // message.
                dialog.showDialog("Plan Update Error", error != null ? error : "Unknown error", getResources().getDrawable(R.drawable.logo), "Okey", null, null, null, null, null);

            }

        });
    }

}
