/*
 * Shows and edits the settings of the single subscription plan named by PLAN_NAME. When the
 * fragment's view model emits a non-null result, loadUserPlan finds that plan in AppDataManager's
 * plans array, stores it in AppSession, and updateUI fills the text views from AppSession's copy.
 * Each editable card opens a PremiumDialog prefilled with the displayed text. On save, the field
 * label is mapped to a server column and a server-side value and posted with the stored token.
 * When the response has status 1, the local plan object is patched and redrawn. Tapping the
 * active-users card swaps in SubscriptionViewFragment for the same plan.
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

public class StandardPlanFragment extends Fragment {
    private TextView texviewCopyRight, palnTopStatus, planActiveUsers, textViewPlanName, textViewPlanPrice, textViewPlanDurationDays, textViewMaxUser, texviewMaxApiCallsPerDay, texviewCommissionEditable, texviewAdsEnabled, texviewPrioritySupport, texviewCustomDomainUse,planStatus, texviewCreatedAt, texviewUpdatedAt;
    private SharedPrefManager sharedPrefManager;
    private ApiManager apiManager;
    /**
     * Set by the save callback's switch just before updateDataToServer reads it. It is shared by
     * every edit dialog, so it holds whichever field was saved last.
     */
    private String collumName;
    private PremiumDialog dialog;
    private MainViewModel viewModel;
    /**
     * Stays null until loadUserPlan finds a matching plan. updateUI reassigns it from AppSession,
     * and onSuccess patches it through its setters.
     */
    private SubscriptionPlans subscriptionPlans;
    private MaterialCardView cardPlanActiveUsers;

    /**
     * Matched case-insensitively against each plan's "name". It is also sent as "planName" on
     * updates and passed to SubscriptionViewFragment as "plan_name".
     */
    public static final String PLAN_NAME               = "Standard";
    /**
     * These labels are passed to the edit dialog and are also the keys of the switches in
     * onSaveClick and onSuccess, so each one must stay distinct and match its case there.
     */
    public static final String FIELD_PLAN_PRICE        = "Plan Price";
    public static final String FIELD_PLAN_DURATION     = "Plan Duration";
    public static final String FIELD_MAX_USER_CREATE   = "Maximum User Create";
    public static final String FIELD_MAX_API_CALLS     = "Maximum API Calls Per Day";
    public static final String FIELD_COMMISSION_EDITABLE = "Commission Editable";
    public static final String FIELD_ADS_ENABLED       = "Ads Enabled";
    public static final String FIELD_PRIORITY_SUPPORT  = "Priority Support";
    public static final String FIELD_CUSTOM_DOMAIN_USE = "Custom Domain Use";
    public static final String FIELD_PLAN_STATUS       = "Plan Status";

    public StandardPlanFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_standard_plan, container, false);

        // 🔹 ViewModel init
        MainViewModelFactory factory = new MainViewModelFactory(getContext());
        // Scoped to this fragment, so the view model lives as long as this fragment instance and
        // not the activity.
        viewModel = new ViewModelProvider(this, factory).get(MainViewModel.class);

        sharedPrefManager = SharedPrefManager.getInstance(getContext());
        dialog = new PremiumDialog(getContext());
        apiManager = new ApiManager(getContext());

        // Must run before the setupEditListener calls below, because those calls capture the text
        // view fields as they are at that moment; before initView the fields are still null.
        initView(view);

        // 🔹 Observe AppDataManager update
        viewModel.getLiveData().observe(getViewLifecycleOwner(), result -> {
            if (result == null) return;

            loadUserPlan(AppDataManager.getInstance().getUser_plans());
        });

        // Each card reads its paired text view when tapped, so the dialog opens with whatever
        // value is currently displayed.
        setupEditListener(view.findViewById(R.id.cardPlanPriceEdit), textViewPlanPrice, FIELD_PLAN_PRICE);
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
        palnTopStatus          = view.findViewById(R.id.palnTopStatus);
        planActiveUsers        = view.findViewById(R.id.planActiveUsers);

        textViewPlanName        = view.findViewById(R.id.textViewPlanName);
        textViewPlanPrice       = view.findViewById(R.id.textViewPlanPrice);
        textViewPlanDurationDays = view.findViewById(R.id.textViewPlanDurationDays);
        textViewMaxUser         = view.findViewById(R.id.textViewMaxUser);
        texviewMaxApiCallsPerDay = view.findViewById(R.id.texviewMaxApiCallsPerDay);
        texviewCommissionEditable = view.findViewById(R.id.texviewCommissionEditable);
        texviewAdsEnabled       = view.findViewById(R.id.texviewAdsEnabled);
        texviewPrioritySupport  = view.findViewById(R.id.texviewPrioritySupport);
        texviewCustomDomainUse  = view.findViewById(R.id.texviewCustomDomainUse);
        planStatus              = view.findViewById(R.id.planStatus);
        texviewCreatedAt         = view.findViewById(R.id.texviewCreatedAt);
        texviewUpdatedAt         = view.findViewById(R.id.texviewUpdatedAt);
        texviewCopyRight = view.findViewById(R.id.texviewCopyRight);

        cardPlanActiveUsers = view.findViewById(R.id.cardPlanActiveUsers);
        // Opens the subscriber list for this plan in the parent's plan container.
        cardPlanActiveUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("plan_name", PLAN_NAME);

                SubscriptionViewFragment subscriptionViewFragment = new SubscriptionViewFragment();
                subscriptionViewFragment.setArguments(bundle);

                FragmentManager fragmentManager = getParentFragmentManager();
                Fragment currentFragment = fragmentManager.findFragmentById(R.id.fragmentContainerSubscriptionPlan);

                // Skips the transaction when a SubscriptionViewFragment is already in the
                // container, so repeated taps do not stack copies on the back stack.
                if (!(currentFragment instanceof SubscriptionViewFragment)) {
                    // Adding to the back stack lets Back return to this plan screen.
                    fragmentManager.beginTransaction()
                            .replace(R.id.fragmentContainerSubscriptionPlan, subscriptionViewFragment)
                            .addToBackStack(null)
                            .commit();
                }
            }
        });
    }

    /**
     * Uses only the first entry whose name matches PLAN_NAME; with a null or empty array, or no
     * match, the UI is left as it was. Missing keys fall back to org.json defaults: 0 for optInt,
     * "" for optString and NaN for optDouble, so a plan without "price" shows "NaN".
     */
    private void loadUserPlan(JSONArray plans) {
        try {
            if (plans == null || plans.length() == 0) return;

            for (int i = 0; i < plans.length(); i++) {
                JSONObject o = plans.getJSONObject(i);

                if (PLAN_NAME.equalsIgnoreCase(o.optString("name"))) {

                    subscriptionPlans = new SubscriptionPlans(
                            o.optInt("id"),
                            o.optString("name"),
                            o.optDouble("price"),
                            o.optInt("duration_days"),
                            o.optInt("max_users"),
                            o.optInt("max_api_calls"),
                            o.optInt("commission_editable"),
                            o.optInt("ads_enabled"),
                            o.optInt("priority_support"),
                            o.optInt("custom_domain"),
                            o.optString("status"),
                            o.optString("created_at"),
                            o.optString("updated_at"),
                            o.optInt("total_users")
                    );

                    // Must precede updateUI, which reads the plan from AppSession rather than from
                    // this local variable.
                    AppSession.getInstance().setSubscriptionPlans(subscriptionPlans);

                    updateUI();
                    break;
                }
            }
        } catch (JSONException e) {
            // Thrown by getJSONObject when an array element is not a JSON object.
            Toast.makeText(getContext(), "JSON parse failed", Toast.LENGTH_LONG).show();
        }
    }

    private void updateUI() {
        // Set before the null check, so the footer text is filled even when no plan is stored.
        texviewCopyRight.setText("© 2026 "+sharedPrefManager.getSuperAdminBusinessName()+". All rights reserved.");
        subscriptionPlans = AppSession.getInstance().getSubscriptionPlans();
        if (subscriptionPlans == null) return;

        // Any status other than "Active", in any letter case, including an empty one, is displayed
        // as "Inactive" in red.
        if (subscriptionPlans.status().equalsIgnoreCase("Active")){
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
        textViewPlanPrice.setText(String.valueOf(subscriptionPlans.price()));
        textViewPlanDurationDays.setText(String.valueOf(subscriptionPlans.duration_days()));
        textViewMaxUser.setText(String.valueOf(subscriptionPlans.max_users()));
        texviewMaxApiCallsPerDay.setText(String.valueOf(subscriptionPlans.max_api_calls()));

        // The boolean-like fields arrive as ints; only the value 1 counts as on, and any other
        // number, including the optInt default 0, shows the off text.
        if (subscriptionPlans.commission_editable() == 1) {
            texviewCommissionEditable.setText("Yes");
            texviewCommissionEditable.setTextColor(getResources().getColor(R.color.status_verified));
        }else {
            texviewCommissionEditable.setText("No");
            texviewCommissionEditable.setTextColor(getResources().getColor(R.color.status_unverified));
        }

        if (subscriptionPlans.ads_enabled() == 1) {
            texviewAdsEnabled.setText("Active");
            texviewAdsEnabled.setTextColor(getResources().getColor(R.color.status_verified));
        }else {
            texviewAdsEnabled.setText("Inactive");
            texviewAdsEnabled.setTextColor(getResources().getColor(R.color.status_unverified));
        }

        if (subscriptionPlans.priority_support() == 1) {
            texviewPrioritySupport.setText("Active");
            texviewPrioritySupport.setTextColor(getResources().getColor(R.color.status_verified));
        }else {
            texviewPrioritySupport.setText("Inactive");
            texviewPrioritySupport.setTextColor(getResources().getColor(R.color.status_unverified));
        }

        // This field shows a full sentence rather than a short label, and that sentence becomes
        // the dialog's starting text when the card is tapped.
        if (subscriptionPlans.custom_domain() == 1) {
            texviewCustomDomainUse.setText("Custom domain support is enabled for this plan");
            texviewCustomDomainUse.setTextColor(getResources().getColor(R.color.status_verified));
        }else {
            texviewCustomDomainUse.setText("Custom domain support is not available in this plan");
            texviewCustomDomainUse.setTextColor(getResources().getColor(R.color.status_unverified));
        }

        textViewPlanName.setText(subscriptionPlans.name());
        // Raw server timestamps are converted by DateTimeHelper.formatDateTime before display.
        texviewCreatedAt.setText(DateTimeHelper.formatDateTime(subscriptionPlans.created_at()));
        texviewUpdatedAt.setText(DateTimeHelper.formatDateTime(subscriptionPlans.updated_at()));
    }

    /**
     * Binds one edit card to its display view and label; the label later selects the server
     * column.
     */
    private void setupEditListener(View card, TextView tv, String fieldName) {
        card.setOnClickListener(v -> openEditDialog(tv, fieldName));
    }

    /**
     * The dialog starts from the text currently displayed. Only onSaveClick acts; cancelling sends
     * nothing.
     */
    private void openEditDialog(TextView textView, String fieldName) {
        dialog.showPlanDataEditDialog(
                textView.getText().toString(),
                fieldName,
                new PremiumDialog.SavePlanDialogListener() {
                    @Override
                    public void onSaveClick(String value) {
                        // Converts the dialog's display value into what the server column expects.
                        // For example, Duration "30 days" becomes "30", and Commission "yes"
                        // becomes "1" while any other text becomes "0". Ads and Priority check for
                        // "Active", and Custom Domain checks for "Available". Price, max users,
                        // max API calls and status are sent exactly as typed.
                        switch (fieldName) {
                            case FIELD_PLAN_PRICE:
                                collumName = "price";
                                break;
                            case FIELD_PLAN_DURATION:
                                collumName = "duration_days";
                                value = String.valueOf(extractDays(value));
                                break;
                            case FIELD_MAX_USER_CREATE:
                                collumName = "max_users";
                                break;
                            case FIELD_MAX_API_CALLS:
                                collumName = "max_api_calls";
                                break;
                            case FIELD_COMMISSION_EDITABLE:
                                collumName = "commission_editable";
                                value = value.equalsIgnoreCase("Yes") ? "1" : "0";
                                break;
                            case FIELD_ADS_ENABLED:
                                collumName = "ads_enabled";
                                value = value.equalsIgnoreCase("Active") ? "1" : "0";
                                break;
                            case FIELD_PRIORITY_SUPPORT:
                                collumName = "priority_support";
                                value = value.equalsIgnoreCase("Active") ? "1" : "0";
                                break;
                            case FIELD_CUSTOM_DOMAIN_USE:
                                collumName = "custom_domain";
                                value = value.equalsIgnoreCase("Available") ? "1" : "0";
                                break;
                            case FIELD_PLAN_STATUS:
                                collumName = "status";
                                break;
                        }
                        // Receives the converted value, not the text the user typed.
                        updateDataToServer(fieldName, collumName, value);
                    }

                    @Override
                    public void onCancelClick() {
                    }
                }
        );
    }

    /**
     * Removes every non-digit and parses what remains: "30 days" gives 30, and "1,5 days" gives 15
     * because the digits are joined. Text with no digits, or a number too large for an int, throws
     * and returns 0.
     */
    private int extractDays(String durationText) {
        try {
            return Integer.parseInt(durationText.replaceAll("[^0-9]", ""));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Sends one column change for this plan, authenticated with the token from SharedPrefManager.
     * The result is reported in dialogs.
     */
    private void updateDataToServer(String fieldName, String colName, String newValue) {
        Map<String, String> params = new HashMap<>();
        params.put("planName", PLAN_NAME);
        params.put("columnName", colName);
        params.put("value", newValue);
        params.put("token", sharedPrefManager.getToken());

        // Shown before the request. Each callback hides it only after confirming the fragment is
        // still attached.
        dialog.showProgressDialog("Please wait",false);
        apiManager.connect_to_server("update_plan_configareation", params, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // The screen may have been left while the request ran.
                if (!isAdded()) return;
                dialog.hideProgressDialog();

                // A null or empty body is reported as an error before any JSON parsing.
                if (response == null || response.isEmpty()) {
                    dialog.showDialog("Error", "Empty server response", getResources().getDrawable(R.drawable.logo), "OK", null, null, null, null, null);
                    return;
                }

                try {
                    JSONObject json = new JSONObject(response);

                    // A missing "status" defaults to 0, so it is treated as a failure.
                    int status = json.optInt("status", 0);
                    String msg = json.optString("message", "Unknown error");

                    // Only status 1 counts as success; the server's message is shown in both
                    // cases.
                    if (status == 1) {
                        // A save made before the plan has loaded has no local copy to change; the
                        // next poll shows the saved value.
                        if (subscriptionPlans != null) switch (fieldName) {
                            case FIELD_PLAN_PRICE:
                                // newValue is parsed back to the field's type. A value the server
                                // accepted that does not parse as a number throws here, and the
                                // catch below reports it as a parsing error.
                                subscriptionPlans.setPrice(Double.parseDouble(newValue));
                                break;
                            case FIELD_PLAN_DURATION:
                                subscriptionPlans.setDuration_days(Integer.parseInt(newValue));
                                break;
                            case FIELD_MAX_USER_CREATE:
                                subscriptionPlans.setMax_users(Integer.parseInt(newValue));
                                break;
                            case FIELD_MAX_API_CALLS:
                                subscriptionPlans.setMax_api_calls(Integer.parseInt(newValue));
                                break;
                            case FIELD_COMMISSION_EDITABLE:
                                subscriptionPlans.setCommission_editable(Integer.parseInt(newValue));
                                break;
                            case FIELD_ADS_ENABLED:
                                subscriptionPlans.setAds_enabled(Integer.parseInt(newValue));
                                break;
                            case FIELD_PRIORITY_SUPPORT:
                                subscriptionPlans.setPriority_support(Integer.parseInt(newValue));
                                break;
                            case FIELD_CUSTOM_DOMAIN_USE:
                                subscriptionPlans.setCustom_domain(Integer.parseInt(newValue));
                                break;
                            case FIELD_PLAN_STATUS:
                                // The status text is stored as sent; updateUI then shows "Active"
                                // only if it equals "Active" ignoring case.
                                subscriptionPlans.setStatus(newValue);
                                break;
                        }
                        // Redraws every field from AppSession, not only the one that changed.
                        if (subscriptionPlans != null) updateUI();
                        dialog.showSuccessDialog("Plan Update Successful", fieldName, msg, () -> {});
                    } else {
                        dialog.showDialog("Plan Update Failed", msg, getResources().getDrawable(R.drawable.logo), "Okey", null, null, null, null, null);
                    }

                } catch (Exception e) {
                    // Catches JSON errors and also number-format errors thrown by the setters
                    // above.
                    dialog.showDialog("Parsing Error", e.getMessage(), getResources().getDrawable(R.drawable.logo), "Okey", null, null, null, null, null);
                }
            }

            @Override
            public void onError(String error) {
                // As in onSuccess, a detached fragment skips all dialog calls, because
                // getResources needs an attached context.
                if (!isAdded()) return;
                dialog.hideProgressDialog();
                dialog.showDialog("Plan Update Error", (error == null ? "Unknown error" : error), getResources().getDrawable(R.drawable.logo), "Okey", null, null, null, null, null);
            }
        });
    }
}
