/*
 * Shows one subscription plan, the one whose name matches PLAN_NAME, and lets the super admin
 * change its settings one field at a time. Each non-null emission from the view model starts a
 * search of the plan list held by AppDataManager. The matching entry becomes a SubscriptionPlans
 * object stored in AppSession, and updateUI draws it from there. Each edit card opens a
 * PremiumDialog prefilled with the text on screen. On save, the field label picks a server column,
 * the typed text is converted to the stored value, and both are sent with the session token. The
 * local plan is changed and redrawn only when the server replies with status 1.
 */
package com.zalvonia.amarrechargesuperadmin.fragmennts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * The view fields are set by initView during onCreateView, and the observer, the click listeners
 * and the API callbacks all read them, so all of them assume the view has already been created.
 */
public class EnterprisePlanFragment extends Fragment {

    //block 1
    private TextView palnTopStatus, planActiveUsers;


    //block 2
    private TextView
            textViewPlanName,
            textViewPlanPrice,
            textViewPlanDurationDays,
            textViewMaxUser,
            texviewMaxApiCallsPerDay,
            texviewCommissionEditable,
            texviewAdsEnabled,
            texviewPrioritySupport,
            texviewCustomDomainUse,
            planStatus,
            texviewCreatedAt,
            texviewUpdatedAt,
            texviewCopyRight;

    //block 3:
    private MaterialCardView cardPlanActiveUsers;


    /**
     * The one plan this screen handles. It is matched case-insensitively against each entry's name
     * when loading, passed to SubscriptionViewFragment as plan_name, and sent as planName on every
     * update.
     */
    public static final String PLAN_NAME = "Enterprise";

    /**
     * Each FIELD_ label has several jobs. It is the title given to the edit dialog and the switch
     * key that picks both the server column and the local setter. It is also the field text in the
     * success dialog. Changing one string changes all of these, and the switch cases need these
     * strings to stay compile-time constants.
     */
    public static final String FIELD_PLAN_PRICE = "Plan Price";
    public static final String FIELD_PLAN_DURATION = "Plan Duration";
    public static final String FIELD_MAX_USER_CREATE = "Maximum User Create";
    public static final String FIELD_COMMISSION_EDITABLE = "Commission Editable";
    public static final String FIELD_MAX_API_CALLS = "Maximum API Calls Per Day";
    public static final String FIELD_ADS_ENABLED = "Ads Enabled";
    public static final String FIELD_CUSTOM_DOMAIN_USE = "Custom Domain Use";
    public static final String FIELD_PLAN_STATUS = "Plan Status";
    public static final String FIELD_PRIORITY_SUPPORT = "Priority Support";

    //dialog
    private PremiumDialog dialog;

    //ApiManager
    private ApiManager apiManager;

    //get SharedPrefManager
    private SharedPrefManager sharedPrefManager;
    /**
     * The plan currently shown. It is set by loadUserPlan, re-read from AppSession by updateUI,
     * and changed in place by a successful save. It is null until a matching plan has been found.
     */
    private SubscriptionPlans subscriptionPlans;
    /**
     * The column chosen by the last save. It is a field, not a local, so it keeps its previous
     * value between saves. Every label passed to openEditDialog here matches a case, so each save
     * overwrites it before it is sent.
     */
    private String collumName;

    /**
     * The framework re-creates fragments through this no-argument constructor, so all setup lives
     * in onCreateView.
     */
    public EnterprisePlanFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                                         ViewGroup container,
                                         Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_enterprise_plan, container, false);

        // Scoped to this fragment, so the view model outlives a re-created view but not the
        // fragment itself. The field it fills is declared further down, beside loadUserPlan.
        viewModel = new ViewModelProvider(
                this,
                new MainViewModelFactory(getContext())
        ).get(MainViewModel.class);

        // Get Shared Preference
        sharedPrefManager = SharedPrefManager.getInstance(getContext());

        // Initialize dialog
        dialog = new PremiumDialog(getContext());

        //apiManager
        apiManager = new ApiManager(getContext());

        // This must run before the observer and the edit listeners are set up. The listener calls
        // below pass the TextView fields as arguments, and those fields would still be null
        // without it.
        initView(view);

        // Observing with the view lifecycle owner drops the observer when the view is destroyed,
        // so a re-created view does not gain a second one. The emitted value acts only as a
        // signal: the plan list is read from AppDataManager, not from data.
        viewModel.getLiveData().observe(getViewLifecycleOwner(), data -> {

            // A null emission leaves the screen as it is.
            if (data == null) return;

           loadUserPlan(AppDataManager.getInstance().getUser_plans());

        });

        //Edit icon click listener:
        setupEditListener(view.findViewById(R.id.cardPlanPriceEdit), textViewPlanPrice, FIELD_PLAN_PRICE);
        // Each edit card is paired with the TextView whose current text prefills the dialog, and
        // with the label that decides how the saved text is converted.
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


    /**
     * Binds every view field from the inflated layout and makes the active-users card open
     * SubscriptionViewFragment for this plan.
     */
    private void initView(View view) {

        //block 1
        palnTopStatus = view.findViewById(R.id.palnTopStatus);
        planActiveUsers = view.findViewById(R.id.planActiveUsers);

        //block 2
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

        //block 3
        //view
        cardPlanActiveUsers = view.findViewById(R.id.cardPlanActiveUsers);

        cardPlanActiveUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Create fragment and bundle
                Bundle bundle = new Bundle();
                // The receiving fragment gets the plan by its name under the key plan_name, the
                // same name used for matching and for updates.
                bundle.putString("plan_name", PLAN_NAME);
                SubscriptionViewFragment subscriptionViewFragment = new SubscriptionViewFragment();
                subscriptionViewFragment.setArguments(bundle);

                // ✅ correct container here
                FragmentManager fm = getParentFragmentManager();
                // Asks the manager this fragment was added through what the subscription-plan
                // container holds right now.
                Fragment current = fm.findFragmentById(R.id.fragmentContainerSubscriptionPlan);

                // A second tap while SubscriptionViewFragment is already showing does nothing, so
                // the back stack never gains two copies in a row.
                if (!(current instanceof SubscriptionViewFragment)) {
                    // replace swaps out whatever the container holds, this fragment included, and
                    // addToBackStack lets Back restore the previous one.
                    fm.beginTransaction()
                            .replace(R.id.fragmentContainerSubscriptionPlan, subscriptionViewFragment)
                            .addToBackStack(null)
                            .commit();
                }
            }
        });
    }


    /**
     * Set in onCreateView before the observer is registered.
     */
    private MainViewModel viewModel;
    /**
     * Walks the array and stops at the first entry whose name matches PLAN_NAME, ignoring any
     * later entry with the same name. A null or empty array, or one with no match, returns without
     * touching the session or the screen.
     */
    private void loadUserPlan(JSONArray userPlansArray) {

        try {
            if (userPlansArray != null && userPlansArray.length() > 0) {
                for (int i = 0; i < userPlansArray.length(); i++) {

                    // getJSONObject throws JSONException when an element is not an object, which
                    // ends the whole search in the catch below.
                    JSONObject plan = userPlansArray.getJSONObject(i);
                    if (PLAN_NAME.equalsIgnoreCase(plan.optString("name"))) {

                        // The opt getters do not throw on a missing key. optInt gives 0, optString
                        // gives an empty string and optDouble gives NaN, so a missing price is
                        // drawn as NaN. For example, an entry without max_users is read as 0 and
                        // later shown as Unlimited.
                        subscriptionPlans = new SubscriptionPlans(

                                plan.optInt("id"),
                                plan.optString("name"),
                                plan.optDouble("price"),
                                plan.optInt("duration_days"),
                                plan.optInt("max_users"),
                                plan.optInt("max_api_calls"),
                                plan.optInt("commission_editable"),
                                plan.optInt("ads_enabled"),
                                plan.optInt("priority_support"),
                                plan.optInt("custom_domain"),
                                plan.optString("status"),
                                plan.optString("created_at"),
                                plan.optString("updated_at"),
                                plan.optInt("total_users")
                        );

                        // The plan goes to AppSession first because updateUI reads it back from
                        // there rather than from the field.
                        AppSession.getInstance().setSubscriptionPlans(subscriptionPlans);
                        updateUI();
                        return;
                    }

                }
            }
        } catch (JSONException e) {
            // Only reachable before a match, since a matching entry returns at once. Elements
            // after the bad one are never examined.
            Toast.makeText(getContext(), "JSON parse failed", Toast.LENGTH_LONG).show();
        }
    }

    private void updateUI() {
        texviewCopyRight.setText("© 2026 " + sharedPrefManager.getSuperAdminBusinessName() + ". All rights reserved.");

        // Replaces the field with what the session holds, so after this call the field and the
        // session agree.
        subscriptionPlans = AppSession.getInstance().getSubscriptionPlans();

        // Flags are compared with 1, so 0, a missing key or any other number is drawn as off.
        // Status is a string, and only Active in any letter case counts as on; an empty or unknown
        // status shows Inactive in both status views.
        if (subscriptionPlans != null) {

            //status text update
            if (subscriptionPlans.status().equalsIgnoreCase("Active")) {
                palnTopStatus.setText("Active");
                planStatus.setText("Active");

                palnTopStatus.setTextColor(getResources().getColor(R.color.status_verified));
                planStatus.setTextColor(getResources().getColor(R.color.status_verified));
            } else {
                palnTopStatus.setText("Inactive");
                planStatus.setText("Inactive");

                palnTopStatus.setTextColor(getResources().getColor(R.color.red));
                planStatus.setTextColor(getResources().getColor(R.color.red));
            }

            //update total users
            planActiveUsers.setText(String.valueOf(subscriptionPlans.total_users()));

            //update price:
            textViewPlanPrice.setText(String.valueOf(subscriptionPlans.price()));

            //update duration days:
            textViewPlanDurationDays.setText(String.valueOf(subscriptionPlans.duration_days()));

            //update max api calls
            texviewMaxApiCallsPerDay.setText(String.valueOf(subscriptionPlans.max_api_calls()));

            //update commission editable
            if (subscriptionPlans.commission_editable() == 1) {
                // Yes and No are what the commission dialog is prefilled with, and Yes is the word
                // the save handler turns into 1.
                texviewCommissionEditable.setText("Yes");
                texviewCommissionEditable.setTextColor(getResources().getColor(R.color.status_verified));
            } else {
                texviewCommissionEditable.setText("No");
                texviewCommissionEditable.setTextColor(getResources().getColor(R.color.status_unverified));
            }

            //update ads enabled
            if (subscriptionPlans.ads_enabled() == 1) {
                // Active here matches the word the save handler turns into 1 for ads and priority
                // support; the same holds for the priority views below.
                texviewAdsEnabled.setText("Active");
                texviewAdsEnabled.setTextColor(getResources().getColor(R.color.status_verified));
            } else {
                texviewAdsEnabled.setText("Inactive");
                texviewAdsEnabled.setTextColor(getResources().getColor(R.color.status_unverified));
            }

            //update priority support
            if (subscriptionPlans.priority_support() == 1) {
                texviewPrioritySupport.setText("Active");
                texviewPrioritySupport.setTextColor(getResources().getColor(R.color.status_verified));
            } else {
                texviewPrioritySupport.setText("Inactive");
                texviewPrioritySupport.setTextColor(getResources().getColor(R.color.status_unverified));
            }

            //update max users status
            if (subscriptionPlans.max_users() == 0) {
                // Zero means no limit. A max_users of 0 shows Unlimited in the verified color,
                // while 50 shows 50 in the unverified color.
                textViewMaxUser.setText("Unlimited");
                textViewMaxUser.setTextColor(getResources().getColor(R.color.status_verified));
            } else {
                textViewMaxUser.setText(String.valueOf(subscriptionPlans.max_users()));
                textViewMaxUser.setTextColor(getResources().getColor(R.color.status_unverified));
            }


            //update custom domain
            if (subscriptionPlans.custom_domain() == 1) {
                // Unlike the other flags, this view shows a full sentence, and that sentence is
                // what prefills the custom-domain edit dialog.
                texviewCustomDomainUse.setText("Custom domain support is enabled for this plan");
                texviewCustomDomainUse.setTextColor(getResources().getColor(R.color.status_verified));
            } else {
                texviewCustomDomainUse.setText("Custom domain support is not available in this plan");
                texviewCustomDomainUse.setTextColor(getResources().getColor(R.color.status_unverified));
            }

            //update plan name
            textViewPlanName.setText(subscriptionPlans.name());

            //update created date
            texviewCreatedAt.setText(DateTimeHelper.formatDateTime(subscriptionPlans.created_at()));

            //update updated date
            texviewUpdatedAt.setText(DateTimeHelper.formatDateTime(subscriptionPlans.updated_at()));
        }
    }

    /**
     * The target view is captured now but read only on click, so the dialog always opens with the
     * text shown at that moment.
     */
    private void setupEditListener(View clickView, TextView targetView, String fieldName) {
        clickView.setOnClickListener(v -> openEditDialog(targetView, fieldName));
    }

    /**
     * Opens the edit dialog with the current text and field label. On save, the label picks the
     * column and the input is converted before the single request is made; cancel does nothing.
     */
    private void openEditDialog(TextView textView, String fieldName) {
        dialog.showPlanDataEditDialog(
                textView.getText().toString(),
                fieldName,
                new PremiumDialog.SavePlanDialogListener() {
                    @Override
                    public void onSaveClick(String updateNewData) {

                        // Toggles are sent as 1 or 0 by comparing the typed text, ignoring case,
                        // with one word. That word is Yes for commission, Available for custom
                        // domain and Active for ads and priority support. Anything else, a blank
                        // included, becomes 0. Price, max users, max API calls and status are sent
                        // exactly as typed.
                        switch (fieldName) {
                            case FIELD_PLAN_PRICE:
                                collumName = "price";
                                break;

                            case FIELD_PLAN_DURATION:
                                collumName = "duration_days";
                                // Keeps only the digits, so 30 Days is sent as 30, and text
                                // without digits is sent as 0.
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

                            case FIELD_CUSTOM_DOMAIN_USE:
                                collumName = "custom_domain";
                                updateNewData = String.valueOf(updateNewData.equalsIgnoreCase("Available") ? 1 : 0);
                                break;

                            case FIELD_PLAN_STATUS:
                                collumName = "status";
                                break;

                            case FIELD_PRIORITY_SUPPORT:
                                collumName = "priority_support";
                                updateNewData = String.valueOf(updateNewData.equalsIgnoreCase("Active") ? 1 : 0);
                                break;
                        }

                        // single API call here
                        updateDataToServer(fieldName,collumName,updateNewData);

                    }

                    @Override
                    public void onCancelClick() {
                        // optional
                    }
                }
        );
    }

    /**
     * Strips every non-digit character and parses what is left. Signs and decimal points are
     * stripped too, so -5 gives 5 and 7.5 gives 75. Null text, an empty remainder, or a number too
     * big for an int such as 99999999999 all throw and are answered with 0.
     */
    private int extractDays(String text) {
        try {
            return Integer.parseInt(text.replaceAll("[^0-9]", ""));
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * Sends one column change for this plan with the session token and shows a progress dialog
     * while the request runs. On a status 1 reply, it applies the same value to the local plan and
     * redraws.
     */
    private void updateDataToServer(String fieldName, String collumName,String updateNewData) {

        // These four keys are the whole request. The value is always a string, so numbers and 1 or
        // 0 flags travel as text.
        Map<String, String> params = new HashMap<>();
        params.put("planName", PLAN_NAME);
        params.put("columnName", collumName);
        params.put("value", updateNewData);
        params.put("token", sharedPrefManager.getToken());
        // Hidden in both onSuccess and onError, so every reply that finds the screen still
        // there closes it.
        dialog.showProgressDialog("Please wait", false);
        apiManager.connect_to_server("update_plan_configareation", params, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String data) {
                // The screen may have been left while the request ran.
                if (!isAdded()) return;

                // Hide progress dialog
                dialog.hideProgressDialog();

                // -----------------------------------
                // 1. Empty response check
                // -----------------------------------
                if (data == null || data.isEmpty()) {
                    // A null or empty body is reported as an error without any parsing.
                    dialog.showDialog(
                            "Error",
                            "Empty server response",
                            getResources().getDrawable(R.drawable.logo),
                            "OK", null, null, null, null, null
                    );
                    return;
                }

                try {
                    // Parse JSON
                    JSONObject response = new JSONObject(data);

                    // -----------------------------------
                    // 2. Status check
                    // -----------------------------------
                    int status = response.optInt("status", 0);
                    // A missing status counts as 0, which means failure. A missing message falls
                    // back to Unknown error, which then becomes the text of the failure dialog.
                    String message = response.optString("message", "Unknown error");

                    // Only exactly 1 counts as success; any other number goes to the failure
                    // dialog.
                    if (status == 1) {
                        // The local plan is changed only after the server accepts the value. Here
                        // the value is parsed again, so text that is not a number throws. That
                        // lands in the catch below as a Parsing Error dialog.
                        // A save made before the plan has loaded has no local copy to change; the
                        // next poll shows the saved value.
                        if (subscriptionPlans != null) switch (fieldName) {

                            // Each case mirrors the conversion done on save, so the text parsed
                            // here is exactly the text that was sent. For example, a saved Yes for
                            // commission arrives here as 1.
                            case FIELD_PLAN_PRICE:
                                subscriptionPlans.setPrice(Double.parseDouble(updateNewData));
                                break;

                            case FIELD_PLAN_DURATION:
                                // This parse cannot fail, because extractDays already turned the
                                // input into a plain int before it was sent.
                                subscriptionPlans.setDuration_days(Integer.parseInt(updateNewData));                                break;

                            case FIELD_COMMISSION_EDITABLE:
                                subscriptionPlans.setCommission_editable(Integer.parseInt(updateNewData));
                                break;

                            case FIELD_MAX_USER_CREATE:
                                subscriptionPlans.setMax_users(Integer.parseInt(updateNewData));
                                break;

                            case FIELD_MAX_API_CALLS:
                                subscriptionPlans.setMax_api_calls(Integer.parseInt(updateNewData));
                                break;

                            case FIELD_CUSTOM_DOMAIN_USE:
                                subscriptionPlans.setCustom_domain(Integer.parseInt(updateNewData));
                                break;

                            case FIELD_ADS_ENABLED:
                                subscriptionPlans.setAds_enabled(Integer.parseInt(updateNewData));
                                break;

                            // Status stays text; the redraw shows Active only when the saved text
                            // is Active in any letter case.
                            case FIELD_PLAN_STATUS:
                                subscriptionPlans.setStatus(updateNewData);
                                break;

                            case FIELD_PRIORITY_SUPPORT:
                                subscriptionPlans.setPriority_support(Integer.parseInt(updateNewData));
                                break;
                        }
                        // Redraws from AppSession rather than from the field changed just above.
                        if (subscriptionPlans != null) updateUI();

                        // The success dialog shows the field label and the server message, over
                        // the plan text views redrawn above.
                        dialog.showSuccessDialog(
                                "Plan Update Successful",
                                fieldName,
                                message,
                                () -> {
                                    // Success action here
                                }
                        );

                    } else {
                        // Show error dialog
                        dialog.showDialog(
                                "Plan Update Failed",
                                message,
                                getResources().getDrawable(R.drawable.logo),
                                "Okey", null, null, null, null, null
                        );
                    }

                } catch (Exception e) {
                    // Reached by a body that is not valid JSON, or by a saved value that does not
                    // parse; the exception's message becomes the dialog text.
                    dialog.showDialog(
                            "Parsing Error",
                            e.getMessage(),
                            getResources().getDrawable(R.drawable.logo),
                            "Okey", null, null, null, null, null
                    );
                }
            }


            // Called instead of onSuccess when ApiManager reports an error. The reply body is
            // never parsed here, and a null message is shown as Unknown error.
            @Override
            public void onError(String errorMessage) {
                if (!isAdded()) return;
                // Hide progress dialog
                dialog.hideProgressDialog();

                // -----------------------------------
                // 2. Handle error
                // -----------------------------------
                dialog.showDialog(
                        "Plan Update Error",
                        errorMessage == null ? "Unknown error" : errorMessage,
                        getResources().getDrawable(R.drawable.logo),
                        "Okey", null, null, null, null, null
                );

            }
        });

    }

}
