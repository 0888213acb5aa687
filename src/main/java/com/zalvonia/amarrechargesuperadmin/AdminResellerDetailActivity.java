/*
 * Shows one reseller account passed in the launching intent, lets the operator edit its profile,
 * balances, status, plan and service flags, and posts the whole record to the server after
 * changes. onCreate reads the AdminUser extra, binds views in initViews, then fills them in
 * setAdminData; account status and plan are held in their own fields rather than on the AdminUser.
 * Each edit icon opens a PremiumDialog whose save callback goes through updateField, which changes
 * the AdminUser and the screen and then calls saveAdminChanges, while the save button calls
 * saveAdminChanges directly. saveAdminChanges builds a flat parameter map from the AdminUser,
 * those fields and the checkboxes and sends it through ApiManager.
 */
package com.zalvonia.amarrechargesuperadmin;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.zalvonia.amarrechargesuperadmin.api.ApiManager;
import com.zalvonia.amarrechargesuperadmin.api.ApiRequest;
import com.zalvonia.amarrechargesuperadmin.app.PremiumDialog;
import com.zalvonia.amarrechargesuperadmin.helpers.DateTimeHelper;
import com.zalvonia.amarrechargesuperadmin.helpers.SharedPrefManager;
import com.zalvonia.amarrechargesuperadmin.models.AdminUser;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Expects an AdminUser serializable extra under the key "adminUser"; setAdminData runs only when
 * that extra is present.
 */
public class AdminResellerDetailActivity extends AppCompatActivity {

    private MaterialToolbar materialToolbar;
    private TextView tvTopBusinessName, tvStatus, tvMyLevel, tvMyBalance, tvCreatedAt, tvLastLogin, tvPlan, tvAccountStatus, tvApiKey;
    private TextView tvFullName, tvEmail, tvPhone, tvParentBusinessName, tvBusinessName, tvNID, tvDOB, tvLoginCount;
    private MaterialCardView cardLogoView, apiKeyCopy;
    private MaterialButton btnSaveProfile;
    private CheckBox cbAddMoney, cbR2RTransfer, cbAddReseller, cbRecharge, cbAmarDrive, cbAmarOffer;
    private CheckBox cbBkash, cbNagad, cbRocket, cbUpay, cbBankPay, cbBillPay, cbPrepaidCard, cbApiGenerate, cbAutomationApp, cbSMSEnable;
    private PremiumDialog dialog;
    private TextView tvTotalBalanceUsed, tvSmsRate, tvSMSBalance, tvUserID;
    private ImageView imageviewLogo;
    private LottieAnimationView lottieAnimationLogo;
    /**
     * Numeric status code: 1 is Active, 2 Terminated, 3 Restricted, and any other value is shown
     * as Inactive; edits set it through convertStatus.
     */
    private int accountStatus;
    /**
     * Plan name sent as plan_type; plan edits change only this field, never the AdminUser object.
     */
    private String selectedPlan;


    private AdminUser adminUser;
    private ApiManager apiManager;
    private SharedPrefManager sharedPrefManager;
    /**
     * Holds the amount typed in the last main-balance edit from updateField until the save that
     * follows reads it.
     */
    private double addNewBalance = 0.0;
    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_reseller_detail);

        dialog = new PremiumDialog(this);
        apiManager = new ApiManager(this);
        sharedPrefManager = SharedPrefManager.getInstance(this);

        // Get reseller object from intent
        adminUser = (AdminUser) getIntent().getSerializableExtra("adminUser");

        // Initialize views
        initViews();

        // Set data if object exists
        if (adminUser != null) {
            // initViews has already bound every view, so setAdminData can write to them.
            setAdminData(adminUser);
        }
        btnSaveProfile.setOnClickListener(view -> {
            saveAdminChanges();
        });

        // Status and plan use the choice dialog, the rest the free-text dialog; each label passed
        // here must match a case in updateField exactly, or the edit changes nothing and only a
        // save is sent.
        setupStatusPlanEditListener(findViewById(R.id.statusEdit), tvAccountStatus, "Account Status");
        setupStatusPlanEditListener(findViewById(R.id.planEdit), tvPlan, "Active Plan");
        setupEditListener(findViewById(R.id.fullNameEdit), tvFullName, "Full Name");
        setupEditListener(findViewById(R.id.emailEdit), tvEmail, "Email");
        setupEditListener(findViewById(R.id.phoneEdit), tvPhone, "Phone Number");
        setupEditListener(findViewById(R.id.businessNameEdit), tvBusinessName, "Business Name");
        setupEditListener(findViewById(R.id.nidEdit), tvNID, "NID Number");
        setupEditListener(findViewById(R.id.dobEdit), tvDOB, "Date of Birth");
        // SMS Balance and Account Main Balance add the entered amount to the current value, while
        // Per SMS Rate replaces it; all three are parsed with Double.parseDouble.
        setupEditListener(findViewById(R.id.smsBalanceEdit), tvSMSBalance, "SMS Balance");
        setupEditListener(findViewById(R.id.addMainBalance), tvMyBalance, "Account Main Balance");
        setupEditListener(findViewById(R.id.smsRateEdit), tvSmsRate, "Per SMS Rate");
    }

    private void initViews() {
        // Header Section
        materialToolbar = findViewById(R.id.materialToolbar);
        tvTopBusinessName = findViewById(R.id.tvTopBusinessName);
        tvStatus = findViewById(R.id.tvStatus);
        tvMyLevel = findViewById(R.id.tvMyLevel);
        tvMyBalance = findViewById(R.id.tvMyBalance);
        tvCreatedAt = findViewById(R.id.tvCreatedAt);
        tvLastLogin = findViewById(R.id.tvLastLogin);
        tvPlan = findViewById(R.id.tvPlan);
        tvAccountStatus = findViewById(R.id.tvAccountStatus);
        tvApiKey = findViewById(R.id.tvApiKey);
        apiKeyCopy = findViewById(R.id.apiKeyCopy);

        // Personal Info Section
        tvFullName = findViewById(R.id.tvFullName);
        tvEmail = findViewById(R.id.tvEmail);
        tvPhone = findViewById(R.id.tvPhone);
        tvParentBusinessName = findViewById(R.id.tvParentBusinessName);
        tvBusinessName = findViewById(R.id.tvBusinessName);
        tvNID = findViewById(R.id.tvNID);
        tvDOB = findViewById(R.id.tvDOB);
        tvLoginCount = findViewById(R.id.tvLoginCount);

        // Logo
        cardLogoView = findViewById(R.id.cardLogoView);

        btnSaveProfile = findViewById(R.id.btnSaveProfile);

        // Services
        cbAddMoney = findViewById(R.id.cbAddMoney);
        cbR2RTransfer = findViewById(R.id.cbR2RTransfer);
        cbAddReseller = findViewById(R.id.cbAddReseller);
        cbRecharge = findViewById(R.id.cbRecharge);
        cbAmarDrive = findViewById(R.id.cbAmarDrive);
        cbAmarOffer = findViewById(R.id.cbAmarOffer);
        cbBkash = findViewById(R.id.cbBkash);
        cbNagad = findViewById(R.id.cbNagad);
        cbRocket = findViewById(R.id.cbRocket);
        cbUpay = findViewById(R.id.cbUpay);
        cbBankPay = findViewById(R.id.cbBankPay);
        cbBillPay = findViewById(R.id.cbBillPay);
        cbPrepaidCard = findViewById(R.id.cbPrepaidCard);
        cbApiGenerate = findViewById(R.id.cbApiGenerate);
        cbAutomationApp = findViewById(R.id.cbAutomationApp);
        cbSMSEnable = findViewById(R.id.cbSMSEnable);

        // Business Info
        tvTotalBalanceUsed = findViewById(R.id.tvTotalBalanceUsed);
        tvSmsRate = findViewById(R.id.tvSmsRate);
        tvSMSBalance = findViewById(R.id.tvSMSBalance);
        tvUserID = findViewById(R.id.tvUserID);

        imageviewLogo = findViewById(R.id.imageviewLogo);
        lottieAnimationLogo = findViewById(R.id.lottieAnimationLogo);
    }
    @SuppressLint("SetTextI18n")
    private void setAdminData(AdminUser adminUser) {
        // Copies each shown field from the AdminUser into the views and copies status and plan
        // into the activity's own fields, which later saves send.
        materialToolbar.setTitle(adminUser.getBusinessName());

        tvTopBusinessName.setText(adminUser.getBusinessName());

        tvFullName.setText(adminUser.getName());
        tvEmail.setText(adminUser.getEmail());
        tvPhone.setText(adminUser.getPhone());
        tvParentBusinessName.setText(adminUser.getParentBusinessName());
        tvBusinessName.setText(adminUser.getBusinessName());
        tvNID.setText(adminUser.getNid());
        tvDOB.setText(adminUser.getDateOfBirth());
        tvLoginCount.setText(String.valueOf(adminUser.getLoginCount()));

        tvMyLevel.setText(adminUser.getType());
        tvMyBalance.setText(String.valueOf(adminUser.getBalance()));


        String lastLogin = adminUser.getLastLogin();
        // The literal text "null" is treated like a missing or empty value, so all three show the
        // not-logged-in text in the unverified color.
        if (lastLogin != null && !lastLogin.equalsIgnoreCase("null") && !lastLogin.isEmpty()) {
            tvLastLogin.setText(DateTimeHelper.getTimeAgo(lastLogin));
            tvLastLogin.setTextColor(getResources().getColor(R.color.status_verified));
        } else {
            tvLastLogin.setText("Not logged in yet");
            tvLastLogin.setTextColor(getResources().getColor(R.color.status_unverified));
        }

        tvCreatedAt.setText("Join "+ DateTimeHelper.getTimeAgo(adminUser.getCreatedAt()));
        accountStatus = adminUser.getStatus();
        selectedPlan = adminUser.getPlan_type();
        tvUserID.setText(adminUser.getUser_id());
        tvTotalBalanceUsed.setText(adminUser.getSms_total_used()+" BDT");
        tvSmsRate.setText(String.valueOf(adminUser.getPer_sms_rate()));
        tvSMSBalance.setText(String.valueOf(adminUser.getSms_balance()));

        tvApiKey.setText(adminUser.getApiKey());
        apiKeyCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever the label currently shows, so the clipboard matches the screen.
                String key = tvApiKey.getText().toString();
                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("API Key", key));
                Toast.makeText(getApplicationContext(), "API Key Copied", Toast.LENGTH_SHORT).show();
            }
        });

        // Status and plan views take their text and color from the same helpers updateField uses
        // after an edit, so loaded and edited values look alike.
        updateStatusUI(accountStatus);
        updateTvPlanColor(selectedPlan);



        String logoUrl = adminUser.getLogo();
        // The logo loads only for a non-blank URL that is not the text "null"; otherwise the card
        // is hidden and the animation shown. Picasso shows the bundled logo drawable while loading
        // and on failure.
        if (logoUrl != null && !logoUrl.equalsIgnoreCase("null") && !logoUrl.trim().isEmpty()) {
            cardLogoView.setVisibility(View.VISIBLE);
            lottieAnimationLogo.setVisibility(View.GONE);
            Picasso.get().load(logoUrl).placeholder(R.drawable.logo).error(R.drawable.logo).into(imageviewLogo);
        } else {
            cardLogoView.setVisibility(View.GONE);
            lottieAnimationLogo.setVisibility(View.VISIBLE);
        }
        // With no permissions object, the service checkboxes keep their layout states, and the
        // next save sends those states.
        if(adminUser.getPermissions() != null){
            // A box is checked only when its value is exactly 1; optInt gives 0 for a missing or
            // non-numeric key, so those boxes end up unchecked.
            cbAddMoney.setChecked(adminUser.getPermissions().optInt("addmoney") == 1);
            cbR2RTransfer.setChecked(adminUser.getPermissions().optInt("r2r_transfer") == 1);
            cbAddReseller.setChecked(adminUser.getPermissions().optInt("add_reseller") == 1);
            cbRecharge.setChecked(adminUser.getPermissions().optInt("recharge") == 1);
            cbAmarDrive.setChecked(adminUser.getPermissions().optInt("amar_drive") == 1);
            cbAmarOffer.setChecked(adminUser.getPermissions().optInt("amar_offer") == 1);

            cbBkash.setChecked(adminUser.getPermissions().optInt("bkash") == 1);
            cbNagad.setChecked(adminUser.getPermissions().optInt("nagad") == 1);
            cbRocket.setChecked(adminUser.getPermissions().optInt("rocket") == 1);
            cbUpay.setChecked(adminUser.getPermissions().optInt("upay") == 1);
            cbBankPay.setChecked(adminUser.getPermissions().optInt("bankpay") == 1);
            cbBillPay.setChecked(adminUser.getPermissions().optInt("billpay") == 1);
            cbPrepaidCard.setChecked(adminUser.getPermissions().optInt("prepaid_card") == 1);
            cbApiGenerate.setChecked(adminUser.getPermissions().optInt("api_generate") == 1);
            cbAutomationApp.setChecked(adminUser.getPermissions().optInt("automation_app") == 1);

        }
        // The SMS flag comes from its own field, not the permissions object, and is saved as
        // "sms_enabled", so it is set with or without a permissions object.
        cbSMSEnable.setChecked(adminUser.getSms_enabled() == 1);

    }
    /**
     * Maps a status code to its label and color and applies both to the header and detail status
     * views. Example: 3 gives Restricted in the banned color; 0, 7 or any other unlisted code
     * gives Inactive.
     */
    private void updateStatusUI(int status) {

        String statusText;
        int colorRes;

        switch (status) {
            case 1:
                statusText = "Active";
                colorRes = R.color.status_verified;
                break;

            case 2:
                statusText = "Terminated";
                colorRes = R.color.status_banned;
                break;

            case 3:
                statusText = "Restricted";
                colorRes = R.color.status_banned;
                break;

            default:
                statusText = "Inactive";
                colorRes = R.color.status_unverified;
                break;
        }

        tvAccountStatus.setText(statusText);
        tvStatus.setText(statusText);

        tvStatus.setTextColor(ContextCompat.getColor(this, colorRes));
        tvAccountStatus.setTextColor(ContextCompat.getColor(this, colorRes));
    }

    /**
     * The dialog opens with the label's current text as its starting value, and the field label
     * both titles it and selects the updateField case.
     */
    private void setupEditListener(View v, TextView textView, String field) {
        v.setOnClickListener(view -> {

            dialog.showDataEditDialog(
                    textView.getText().toString(),
                    field,
                    new PremiumDialog.SaveDialogListener() {

                        @Override
                        public void onSaveClick(String newValue) {
                            try {
                                // updateField parses each number before it assigns anything, so a
                                // thrown NumberFormatException leaves no partial change behind.
                                updateField(field, newValue);
                            } catch (NumberFormatException e) {
                                // A balance or rate that is not a number changes nothing and sends nothing.
                                Toast.makeText(AdminResellerDetailActivity.this, "Enter a valid number", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onCancelClick() {
                        }
                    }
            );
        });
    }


    /**
     * Same flow as setupEditListener but through the choice dialog; no number is parsed on these
     * paths, so nothing is caught.
     */
    private void setupStatusPlanEditListener(View v, TextView textView, String field) {
        v.setOnClickListener(view -> {

            dialog.showStatusPlanDialog(
                    textView.getText().toString(),
                    field,
                    new PremiumDialog.SaveStatusPlanDialogListener() {

                        @Override
                        public void onSaveClick(String newValue) {
                            updateField(field, newValue);
                        }

                        @Override
                        public void onCancelClick() {
                        }
                    }
            );
        });
    }

    @SuppressLint("SetTextI18n")
    private void updateField(String field, String newValue) {
        switch (field) {

            case "Account Status":
                accountStatus = convertStatus(newValue);
                updateStatusUI(accountStatus);
                break;

            case "Active Plan":
                // Stored as given; updateTvPlanColor shows only "Free", in any letter case, in the
                // unverified color.
                selectedPlan = newValue;
                updateTvPlanColor(newValue);
                break;

            case "Full Name":
                adminUser.setName(newValue);
                tvFullName.setText(newValue);
                break;

            case "Email":
                adminUser.setEmail(newValue);
                tvEmail.setText(newValue);
                break;

            case "Phone Number":
                adminUser.setPhone(newValue);
                tvPhone.setText(newValue);
                break;

            case "Business Name":
                adminUser.setBusinessName(newValue);
                tvBusinessName.setText(newValue);
                // The business name appears in two labels, so both change; the toolbar title keeps
                // the earlier name.
                tvTopBusinessName.setText(newValue);
                break;

            case "NID Number":
                adminUser.setNid(newValue);
                tvNID.setText(newValue);
                break;

            case "Date of Birth":
                adminUser.setDateOfBirth(newValue);
                tvDOB.setText(newValue);
                break;

            case "SMS Balance":
                // Adds to the stored balance rather than replacing it. Example: balance 50.0 and
                // entry 20 give 70.0; an entry of -10 gives 40.0.
                double existing = adminUser.getSms_balance();
                double addNew = Double.parseDouble(newValue);
                double result = existing + addNew;
                adminUser.setSms_balance(result);
                tvSMSBalance.setText(String.valueOf(result));
                break;

            case "Account Main Balance":
                double existingBalance = adminUser.getBalance();
                double addedBalance = Double.parseDouble(newValue);
                double newBalance = existingBalance + addedBalance;
                adminUser.setBalance(newBalance);
                // The view shows the new total while only the entered amount is kept for the
                // request. Example: 500.0 plus 250 shows 750.0 and sends balance=250.0.
                addNewBalance = addedBalance;
                tvMyBalance.setText(String.valueOf(newBalance));
                break;

            case "Per SMS Rate":
                // Replaces the rate outright, unlike the two balance cases above.
                double perSmsRate = Double.parseDouble(newValue);
                adminUser.setPer_sms_rate(perSmsRate);
                tvSmsRate.setText(String.valueOf(perSmsRate));
                break;
        }
        // Runs for every label, so each dialog save issues exactly one update request.
        saveAdminChanges();
    }


    /**
     * Inverse of the labels in updateStatusUI; matching is case-sensitive, so any other text, for
     * example "active", becomes 0 and shows as Inactive.
     */
    private int convertStatus(String status) {
        switch (status) {

            case "Active":
                return 1;

            case "Terminated":
                return 2;

            case "Restricted":
                return 3;

            default:
                return 0;
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateTvPlanColor(String plan){
        tvPlan.setText(plan);
        int color;
        if("Free".equalsIgnoreCase(plan)){
            color = R.color.status_unverified;
        } else {
            color = R.color.status_verified;
        }
        tvPlan.setTextColor(ContextCompat.getColor(this, color));
    }


    private String getTimeAgo(String datetime) {
        if (datetime == null || datetime.isEmpty()) return "N/A";
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date date = inputFormat.parse(datetime);

            long diff = new Date().getTime() - date.getTime();
            long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
            long hours = TimeUnit.MILLISECONDS.toHours(diff);
            long days = TimeUnit.MILLISECONDS.toDays(diff);

            if (minutes < 1) return "Just now";
            if (minutes < 60) return minutes + " min ago";
            if (hours < 24) return hours + " hours ago";
            return days + " days ago";

        } catch (Exception e) {
            return datetime; // fail-safe
        }
    }

    /**
     * Uses the same keys setAdminData reads, each 1 when checked and 0 otherwise; a key added here
     * must also be read there for the flag to load back correctly.
     */
    private Map<String, Integer> getPermissionValues() {
        Map<String, Integer> p = new HashMap<>();

        p.put("addmoney", cbAddMoney.isChecked() ? 1 : 0);
        p.put("r2r_transfer", cbR2RTransfer.isChecked() ? 1 : 0);
        p.put("add_reseller", cbAddReseller.isChecked() ? 1 : 0);
        p.put("recharge", cbRecharge.isChecked() ? 1 : 0);
        p.put("amar_drive", cbAmarDrive.isChecked() ? 1 : 0);
        p.put("amar_offer", cbAmarOffer.isChecked() ? 1 : 0);

        p.put("bkash", cbBkash.isChecked() ? 1 : 0);
        p.put("nagad", cbNagad.isChecked() ? 1 : 0);
        p.put("rocket", cbRocket.isChecked() ? 1 : 0);
        p.put("upay", cbUpay.isChecked() ? 1 : 0);
        p.put("bankpay", cbBankPay.isChecked() ? 1 : 0);
        p.put("billpay", cbBillPay.isChecked() ? 1 : 0);

        p.put("prepaid_card", cbPrepaidCard.isChecked() ? 1 : 0);
        p.put("api_generate", cbApiGenerate.isChecked() ? 1 : 0);
        p.put("automation_app", cbAutomationApp.isChecked() ? 1 : 0);

        return p;
    }


    private void saveAdminChanges() {

        Map<String, String> params = new HashMap<>();

        // BASIC
        params.put("token", sharedPrefManager.getToken());
        // The session token from SharedPrefManager goes with the record's id and user_id to
        // identify it.
        params.put("id", String.valueOf(adminUser.getId()));
        params.put("user_id", adminUser.getUser_id());

        params.put("name", adminUser.getName());
        params.put("email", adminUser.getEmail());
        params.put("phone", adminUser.getPhone());

        params.put("business_name", adminUser.getBusinessName());

        // Sends the last entered main-balance amount, not the total, once; then it is 0.0 again
        // until the next main-balance edit.
        params.put("balance", String.valueOf(addNewBalance));
        addNewBalance = 0.0;

        params.put("nid", adminUser.getNid());
        params.put("date_of_birth", adminUser.getDateOfBirth());

        // PLAN & STATUS
        params.put("plan_type", selectedPlan);
        // Status goes as its number, for example Restricted as "3".
        params.put("account_status", String.valueOf(accountStatus));

        // SMS
        params.put("sms_enabled", String.valueOf(cbSMSEnable.isChecked() ? 1 : 0));
        // The SMS balance goes as the full new total, unlike the main balance.
        params.put("sms_balance", String.valueOf(adminUser.getSms_balance()));
        params.put("per_sms_rate", String.valueOf(adminUser.getPer_sms_rate()));

        // PERMISSIONS
        Map<String, Integer> p = getPermissionValues();

        // Sent as one JSON string field such as {"addmoney":1,"recharge":0,...}; HashMap gives no
        // fixed key order.
        params.put("permissions", new JSONObject(p).toString());

        dialog.showProgressDialog("Please wait...", false);
            apiManager.createUser("update_admin_reseller", params, new ApiRequest.ApiCallback() {
                @Override
                public void onSuccess(String response) {
                    // The progress dialog is hidden in both callbacks before any result dialog
                    // appears.
                    dialog.hideProgressDialog();
                    try {
                        JSONObject obj = new JSONObject(response);
                        // A missing or non-numeric status counts as 0 and is shown as an error
                        // with whatever message came back.
                        int status = obj.optInt("status", 0);
                        String message = obj.optString("message");

                        if(status == 1){
                            dialog.showDialog("Success", message, null, "Okey", view -> {}, null, null, null, null);
                        }else {
                            dialog.showDialog("Error", message, null, "Okey", view -> {}, null, null, null, null);
                        }
                    } catch (Exception e) {
                        // A response that is not a JSON object lands here and shows the parser's
                        // message.
                        dialog.showDialog("Parsing Error", e.getMessage(), null, "Okey", view -> {}, null, null, null, null);
                    }
                }

                @Override
                public void onError(String error) {
                    dialog.hideProgressDialog();
                    dialog.showDialog("Network Error", error, null, "Okey", null, null, null, null, null);
                }
            });
    }

}
