/*
 * Shows the server's "Free" subscription plan and lets an admin edit its fields one at a time.
 * Each non-null emission from the view model's live data triggers a scan of the plan array held by
 * AppDataManager for an entry named "Free" (ignoring case). The match becomes a SubscriptionPlans,
 * is stored in AppSession, and every field is redrawn from that session copy. Each edit card opens
 * a PremiumDialog seeded with the text currently shown. The choice is mapped to a column name and
 * stored value and posted to the server with the session token. On success the local plan is
 * changed in place and redrawn.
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

public class FreePlanFragment extends Fragment {
    // Plan edit field names
    public static final String FIELD_PLAN_PRICE = "Plan Price";
    /**
     * These labels are the keys of both switch statements below and the field name shown in the
     * dialog, so each must stay distinct and match a case in both switches.
     */
    public static final String FIELD_PLAN_DURATION = "Plan Duration";
    public static final String FIELD_MAX_USER_CREATE = "Maximum User Create";
    public static final String FIELD_MAX_API_CALLS = "Maximum API Calls Per Day";
    public static final String FIELD_COMMISSION_EDITABLE = "Commission Editable";
    public static final String FIELD_ADS_ENABLED = "Ads Enabled";
    public static final String FIELD_PRIORITY_SUPPORT = "Priority Support";
    public static final String FIELD_CUSTOM_DOMAIN_USE = "Custom Domain Use";
    public static final String FIELD_PLAN_STATUS = "Plan Status";

    /**
     * Matched ignoring case against each plan's "name", sent as planName on every update, and
     * passed as plan_name to the subscriber list screen.
     */
    public static final String PLAN_NAME = "Free";
    /**
     * Besides display, the texts of the edit targets are read back as the dialog's starting value,
     * so the labels updateUI writes become the values the admin edits.
     */
    private TextView palnTopStatus,planActiveUsers,textViewPlanName,textViewPlanPrice,textViewPlanDurationDays,textViewMaxUser,texviewMaxApiCallsPerDay,texviewCommissionEditable,texviewAdsEnabled,texviewPrioritySupport,texviewCustomDomainUse,planStatus,texviewCreatedAt,texviewUpdatedAt,texviewCopyRight;

    private MaterialCardView cardPlanActiveUsers;
    private MainViewModel viewModel;
    private SharedPrefManager sharedPrefManager;
    private PremiumDialog dialog;
    private ApiManager apiManager;

    /**
     * Null until a plan named "Free" is found; replaced by the AppSession copy in updateUI and
     * changed in place by a successful save.
     */
    private SubscriptionPlans subscriptionPlans;
    /**
     * Written only in onSaveClick's switch just before use; as a field it keeps the last column
     * chosen between saves.
     */
    private String collumName;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_free_plan, container, false);

        MainViewModelFactory factory = new MainViewModelFactory(getContext());
        // Scoped to this fragment, so the view model lives as long as the fragment and is not
        // shared with the activity.
        viewModel = new ViewModelProvider(this, factory).get(MainViewModel.class);
        sharedPrefManager = SharedPrefManager.getInstance(getContext());
        dialog = new PremiumDialog(getContext());
        apiManager = new ApiManager(getContext());

        // Must run before the listeners below, which capture the text view references at call time
        // and would capture null otherwise.
        initView(view);

        // Tied to the view lifecycle so updates stop when the view is destroyed; the emitted value
        // only gates the reload, and the plans themselves come from the AppDataManager singleton.
        viewModel.getLiveData().observe(getViewLifecycleOwner(), val -> {
            if (val == null) return;
            loadUserPlan(AppDataManager.getInstance().getUser_plans());
        });

        // Each card edits one text view; that view's current text seeds the dialog and its label
        // picks the column.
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

    private void initView(View v) {
        palnTopStatus = v.findViewById(R.id.palnTopStatus);
        planActiveUsers = v.findViewById(R.id.planActiveUsers);
        textViewPlanName = v.findViewById(R.id.textViewPlanName);
        textViewPlanPrice = v.findViewById(R.id.textViewPlanPrice);
        textViewPlanDurationDays = v.findViewById(R.id.textViewPlanDurationDays);
        textViewMaxUser = v.findViewById(R.id.textViewMaxUser);
        texviewMaxApiCallsPerDay = v.findViewById(R.id.texviewMaxApiCallsPerDay);
        texviewCommissionEditable = v.findViewById(R.id.texviewCommissionEditable);
        texviewAdsEnabled = v.findViewById(R.id.texviewAdsEnabled);
        texviewPrioritySupport = v.findViewById(R.id.texviewPrioritySupport);
        texviewCustomDomainUse = v.findViewById(R.id.texviewCustomDomainUse);
        planStatus = v.findViewById(R.id.planStatus);
        texviewCreatedAt = v.findViewById(R.id.texviewCreatedAt);
        texviewUpdatedAt = v.findViewById(R.id.texviewUpdatedAt);
        texviewCopyRight = v.findViewById(R.id.texviewCopyRight);

        cardPlanActiveUsers = v.findViewById(R.id.cardPlanActiveUsers);
        // Opens the list of users on this plan inside the subscription plan container.
        cardPlanActiveUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("plan_name",PLAN_NAME);
                SubscriptionViewFragment subscriptionViewFragment = new SubscriptionViewFragment();
                subscriptionViewFragment.setArguments(bundle);
                FragmentManager fragmentManager = getParentFragmentManager();
                // Skips the replace when the container already shows a SubscriptionViewFragment,
                // so repeated taps do not stack copies on the back stack.
                if (!(fragmentManager.findFragmentById(R.id.fragmentContainerSubscriptionPlan) instanceof SubscriptionViewFragment)) {
                    fragmentManager.beginTransaction().replace(R.id.fragmentContainerSubscriptionPlan, subscriptionViewFragment).addToBackStack(null).commit();
                }
            }
        });
    }

    // ================= LOAD PLAN =================

    private void loadUserPlan(JSONArray plans) {
        try {
            // A null or empty array leaves the screen and any earlier plan untouched.
            if (plans == null || plans.length() <= 0) return;

            for (int i = 0; i < plans.length(); i++) {
                JSONObject plan = plans.getJSONObject(i);
                // The first matching entry wins because of the break; if none match, nothing is
                // redrawn and the previous plan stays.
                if (PLAN_NAME.equalsIgnoreCase(plan.optString("name"))) {
                    // Missing keys fall back to the org.json defaults: 0 for ints, "" for strings
                    // and NaN for price, which then displays as "NaN".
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
                    // Stored before updateUI because updateUI reads the plan back from AppSession
                    // rather than from the local field.
                    AppSession.getInstance().setSubscriptionPlans(subscriptionPlans);
                    updateUI();
                    break;
                }
            }
        } catch (JSONException e) {
            // Thrown when an element of the array is not a JSON object; elements before it may
            // already have been checked.
            Toast.makeText(getContext(), "JSON parse failed", Toast.LENGTH_LONG).show();
        }
    }

    private void updateUI() {
        texviewCopyRight.setText("\u00a9 2026 " + sharedPrefManager.getSuperAdminBusinessName() + ". All rights reserved.");

        // The screen always draws what AppSession holds; after loadUserPlan that is the object
        // just stored.
        subscriptionPlans = AppSession.getInstance().getSubscriptionPlans();

        if (subscriptionPlans == null) return;

        // Any status other than "Active" in any case, including an empty one, is shown as
        // "Inactive", so the status dialog is always seeded with one of those two words.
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

        // Numbers are shown through String.valueOf, so a price of 0 appears as "0.0" and a
        // duration of 30 as "30".
        planActiveUsers.setText(String.valueOf(subscriptionPlans.total_users()));
        textViewPlanPrice.setText(String.valueOf(subscriptionPlans.price()));
        textViewPlanDurationDays.setText(String.valueOf(subscriptionPlans.duration_days()));
        textViewMaxUser.setText(String.valueOf(subscriptionPlans.max_users()));
        texviewMaxApiCallsPerDay.setText(String.valueOf(subscriptionPlans.max_api_calls()));

        // Only exactly 1 counts as on; 0, any other number or a missing key (0) shows the off
        // label.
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

        // These sentences, not "Available", seed the custom domain dialog; onSaveClick maps only
        // "Available" to 1.
        if (subscriptionPlans.custom_domain() == 1) {
            texviewCustomDomainUse.setText("Custom domain support is enabled for this plan");
            texviewCustomDomainUse.setTextColor(getResources().getColor(R.color.status_verified));
        } else {
            texviewCustomDomainUse.setText("Custom domain support is not available in this plan");
            texviewCustomDomainUse.setTextColor(getResources().getColor(R.color.status_unverified));
        }

        textViewPlanName.setText(subscriptionPlans.name());
        // Raw server timestamps are passed to DateTimeHelper for display.
        texviewCreatedAt.setText(DateTimeHelper.formatDateTime(subscriptionPlans.created_at()));
        texviewUpdatedAt.setText(DateTimeHelper.formatDateTime(subscriptionPlans.updated_at()));
    }

    // ================= EDIT LISTENER =================

    private void setupEditListener(View button, TextView target, String fieldName) {
        // Each card's lambda captures its own target and label, so all cards can share the one
        // dialog.
        button.setOnClickListener(v -> openEditDialog(target, fieldName));
    }

    private void openEditDialog(TextView textView, String fieldName) {
        dialog.showPlanDataEditDialog(textView.getText().toString(), fieldName,
                new PremiumDialog.SavePlanDialogListener() {
                    @Override
                    public void onSaveClick(String newSelectData) {
                        // Price, max users, max API calls and status are sent as the dialog
                        // returns them; the other fields are converted below.
                        String val = newSelectData;
                        switch (fieldName) {
                            case FIELD_PLAN_PRICE: collumName = "price"; break;
                            // The dialog text is reduced to its digits, e.g. "30 Days" is sent as
                            // "30".
                            case FIELD_PLAN_DURATION: collumName = "duration_days"; val = String.valueOf(extractDays(newSelectData)); break;
                            case FIELD_MAX_USER_CREATE: collumName = "max_users"; break;
                            case FIELD_MAX_API_CALLS: collumName = "max_api_calls"; break;
                            // Flags become "1" only on an exact case-insensitive match, e.g. "yes"
                            // gives "1" and "No" or any other text gives "0"; ads and priority
                            // support match "Active", custom domain matches "Available".
                            case FIELD_COMMISSION_EDITABLE: collumName = "commission_editable"; val = String.valueOf(newSelectData.equalsIgnoreCase("Yes") ? 1 : 0); break;
                            case FIELD_ADS_ENABLED: collumName = "ads_enabled"; val = String.valueOf(newSelectData.equalsIgnoreCase("Active") ? 1 : 0); break;
                            case FIELD_PRIORITY_SUPPORT: collumName = "priority_support"; val = String.valueOf(newSelectData.equalsIgnoreCase("Active") ? 1 : 0); break;
                            case FIELD_CUSTOM_DOMAIN_USE: collumName = "custom_domain"; val = String.valueOf(newSelectData.equalsIgnoreCase("Available") ? 1 : 0); break;
                            case FIELD_PLAN_STATUS: collumName = "status"; break;
                        }
                        // The label is passed along so the success handler knows which local
                        // setter to apply.
                        updateDataToServer(fieldName, collumName, val);
                    }

                    @Override
                    public void onCancelClick() {}
        });
    }

    /**
     * Drops every non-digit and parses the rest: "1,000 days" gives 1000, "1.5 days" gives 15, and
     * text with no digits or more digits than an int can hold throws and returns 0.
     */
    private int extractDays(String value) {
        try { return Integer.parseInt(value.replaceAll("[^0-9]", "")); } catch (Exception e) { return 0; }
    }

    // ================= SERVER UPDATE =================

    private void updateDataToServer(String fieldName, String columnName, String updateNewData) {
        // The server identifies the change by plan name, column and new value, and authenticates
        // it with the stored token.
        Map<String, String> map = new HashMap<>();
        map.put("planName", PLAN_NAME);
        map.put("columnName", columnName);
        map.put("value", updateNewData);
        map.put("token", sharedPrefManager.getToken());

        // Shown before the request; each callback hides it, but only while the fragment is still
        // added.
        dialog.showProgressDialog("Please wait", false);

        apiManager.connect_to_server("update_plan_configareation", map, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String json) {
                // The screen may have been left while the request ran.
                if (!isAdded()) return;
                // While the screen is there, the progress dialog is hidden first on every path,
                // including error and parse failure.
                dialog.hideProgressDialog();
                if (json == null || json.isEmpty()) {
                    dialog.showDialog("Error", "Empty server response", getResources().getDrawable(R.drawable.logo), "OK", null, null, null, null, null);
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(json);
                    // A missing status counts as 0 and so as a failure; a missing message becomes
                    // "Unknown error".
                    int status = obj.optInt("status", 0);
                    String msg = obj.optString("message", "Unknown error");

                    if (status == 1) {
                        // A save made before the plan has loaded has no local copy to change; the
                        // next poll shows the saved value.
                        if (subscriptionPlans != null) switch (fieldName) {
                            // The value is parsed from the sent string, so text the server
                            // accepted but that does not parse as a number here lands in the catch
                            // below as a parsing error.
                            case FIELD_PLAN_PRICE: subscriptionPlans.setPrice(Double.parseDouble(updateNewData)); break;
                            case FIELD_PLAN_DURATION: subscriptionPlans.setDuration_days(Integer.parseInt(updateNewData)); break;
                            case FIELD_MAX_USER_CREATE: subscriptionPlans.setMax_users(Integer.parseInt(updateNewData)); break;
                            case FIELD_MAX_API_CALLS: subscriptionPlans.setMax_api_calls(Integer.parseInt(updateNewData)); break;
                            case FIELD_COMMISSION_EDITABLE: subscriptionPlans.setCommission_editable(Integer.parseInt(updateNewData)); break;
                            case FIELD_ADS_ENABLED: subscriptionPlans.setAds_enabled(Integer.parseInt(updateNewData)); break;
                            case FIELD_PRIORITY_SUPPORT: subscriptionPlans.setPriority_support(Integer.parseInt(updateNewData)); break;
                            case FIELD_CUSTOM_DOMAIN_USE: subscriptionPlans.setCustom_domain(Integer.parseInt(updateNewData)); break;
                            case FIELD_PLAN_STATUS: subscriptionPlans.setStatus(updateNewData); break;
                        }
                        // Redraws from AppSession; when that holds the object changed above, the
                        // new value appears without reloading.
                        if (subscriptionPlans != null) updateUI();
                        // The success dialog names the edited field, shows the server's message,
                        // and needs no follow-up action.
                        dialog.showSuccessDialog("Plan Update Successful", fieldName, msg, () -> {});
                    } else {
                        // Any status other than 1 shows the server's message and leaves the local
                        // plan unchanged.
                        dialog.showDialog("Plan Update Failed", msg, getResources().getDrawable(R.drawable.logo), "Okey", null, null, null, null, null);
                    }
                } catch (Exception e) {
                    // Covers both malformed response JSON and number parsing in the setters above;
                    // the message shown may be null.
                    dialog.showDialog("Parsing Error", e.getMessage(), getResources().getDrawable(R.drawable.logo), "Okey", null, null, null, null, null);
                }
            }

            @Override
            public void onError(String msg) {
                // getResources below needs an attached fragment, so a detached screen returns
                // before touching the dialog.
                if (!isAdded()) return;
                dialog.hideProgressDialog();
                // A null error message is replaced so the dialog always has text.
                dialog.showDialog("Plan Update Error", msg == null ? "Unknown error" : msg, getResources().getDrawable(R.drawable.logo), "Okey", null, null, null, null, null);
            }
        });
    }
}
