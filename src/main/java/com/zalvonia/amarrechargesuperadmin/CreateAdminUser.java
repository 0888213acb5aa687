/*
 * Builds an admin reseller account from form input and submits it to the server. onCreate wires
 * the views, the permission checkboxes, digit-only filters on phone and PIN, and a register
 * button. A tap on that button runs validateInputs, and only if it passes does it call
 * sendDataToServer. That method tidies the domain, packs the profile fields, the stored token and
 * a JSON permission map into one form map, and sends it through ApiManager. The callback hides the
 * progress dialog and shows the server's message; on success it returns to MainActivity.
 */
package com.zalvonia.amarrechargesuperadmin;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.zalvonia.amarrechargesuperadmin.api.ApiManager;
import com.zalvonia.amarrechargesuperadmin.api.ApiRequest;
import com.zalvonia.amarrechargesuperadmin.app.PremiumDialog;
import com.zalvonia.amarrechargesuperadmin.helpers.SharedPrefManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CreateAdminUser extends AppCompatActivity {

    private TextInputEditText etName, etEmail, etPhone, etBusinessName, etDomainName;
    private TextInputEditText etPassword, etConPassword, etPin;
    private MaterialButton btnRegister;
    private MaterialToolbar materialToolbar;
    private ApiManager apiManager;
    private PremiumDialog dialog;
    private SharedPrefManager sharedPrefManager;

    /**
     * cbAll is the select-all box. It is kept out of permissionList so that loops over the list
     * never touch it.
     */
    private CheckBox cbAddMoney,cbR2RTransfer,cbAddReseller,cbRecharge,cbAmarDrive,cbBankPay,cbNagad,cbBkash,cbRocket,cbUpay,cbPrepaidCard,cbApiGenerate,cbAmarOffer;
    private CheckBox cbBillPay,cbAll;
    private CheckBox[] permissionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_admin_user);
        // The dialog and API helpers are created before the register listener exists, because the
        // button callbacks rely on them.
        dialog = new PremiumDialog(this);
        apiManager = new ApiManager(this);
        sharedPrefManager = SharedPrefManager.getInstance(this);
        initViews();
        // This must run after initViews, since it reads cbAll and permissionList, which are null
        // until initViews fills them.
        setupPermissionCheckSystem();

        //-------- Phone Filter -----------------------
        etPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        // The length filter only caps input at 11 characters, so validateInputs still has to
        // reject shorter numbers.
        etPhone.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        //-------- PIN Filter -----------------------
        etPin.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        etPin.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        // The request is sent only when every check in validateInputs passes.
        btnRegister.setOnClickListener(v -> {
            if(validateInputs()){


                sendDataToServer();
            }
        });
    }
    private void initViews() {
        etName = findViewById(R.id.etName);
        etEmail = findViewById(R.id.etEmail);
        etPhone = findViewById(R.id.etPhone);
        etBusinessName = findViewById(R.id.etBusinessName);
        etDomainName = findViewById(R.id.etDomainName);
        etPassword = findViewById(R.id.etPassword);
        etConPassword = findViewById(R.id.etConPassword);
        etPin = findViewById(R.id.etPin);
        btnRegister = findViewById(R.id.btnRegristration);

        //-- back btn -----------
        materialToolbar = findViewById(R.id.materialToolbar);
        materialToolbar.setNavigationOnClickListener(v -> { onBackPressed(); });

        //---------- permissions ---------
        cbAll = findViewById(R.id.checkAllPermissions);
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
        // The array holds the 14 permission boxes and is shared by the select-all logic and the
        // at-least-one check.
        permissionList = new CheckBox[]{cbAddMoney, cbR2RTransfer, cbAddReseller, cbRecharge, cbAmarDrive, cbAmarOffer, cbBkash, cbNagad, cbRocket, cbUpay, cbBankPay, cbBillPay, cbPrepaidCard, cbApiGenerate};
    }

    //---------- permissions ---------
    private void setupPermissionCheckSystem() {

        cbAll.setOnClickListener(v->{
            for (CheckBox cb : permissionList) {
                cb.setChecked(cbAll.isChecked());
            }
        });

        for (CheckBox cb : permissionList) {
            // Unchecking any single box clears cbAll. Checking every box by hand does not re-check
            // cbAll.
            cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (!isChecked) {
                    cbAll.setChecked(false);
                }

            });
        }
    }

    //---------- permissions ---------
    private Map<String, Integer> getPermissionValues() {
        // Each key maps to 1 if its box is checked and 0 otherwise. For example, with only
        // recharge and bkash checked, those two map to 1 and the other twelve to 0.
        Map<String, Integer> data = new HashMap<>();
        data.put("addmoney", cbAddMoney.isChecked() ? 1 : 0);
        data.put("r2r_transfer", cbR2RTransfer.isChecked() ? 1 : 0);
        data.put("add_reseller", cbAddReseller.isChecked() ? 1 : 0);

        data.put("recharge", cbRecharge.isChecked() ? 1 : 0);
        data.put("amar_drive", cbAmarDrive.isChecked() ? 1 : 0);
        data.put("amar_offer", cbAmarOffer.isChecked() ? 1 : 0);

        data.put("bkash", cbBkash.isChecked() ? 1 : 0);
        data.put("nagad", cbNagad.isChecked() ? 1 : 0);
        data.put("rocket", cbRocket.isChecked() ? 1 : 0);
        data.put("upay", cbUpay.isChecked() ? 1 : 0);

        data.put("bankpay", cbBankPay.isChecked() ? 1 : 0);
        data.put("billpay", cbBillPay.isChecked() ? 1 : 0);
        data.put("prepaid_card", cbPrepaidCard.isChecked() ? 1 : 0);
        data.put("api_generate", cbApiGenerate.isChecked() ? 1 : 0);

        return data;
    }

    /**
     * Checks run in order and stop at the first failure, so only one field shows an error at a
     * time. Email is checked only for emptiness, and the domain is never checked.
     */
    private boolean validateInputs() {
        if (empty(etName, "Full name required")) return false;
        if (empty(etEmail, "Email required")) return false;
        if (empty(etPhone, "Phone required")) return false;

        // Phone length check
        if (etPhone.getText().length() != 11) {
            etPhone.setError("Phone must be 11 digits");
            return false;
        }

        if (empty(etBusinessName, "Business name required")) return false;
        if (empty(etPassword, "Password required")) return false;
        if (empty(etConPassword, "Confirm password")) return false;

        // The passwords are compared untrimmed, as typed.
        if (!etPassword.getText().toString().equals(etConPassword.getText().toString())) {
            etConPassword.setError("Passwords do not match");
            return false;
        }

        if (empty(etPin, "PIN required")) return false;
        // The 6-character filter caps the PIN, so this rejects PINs of 1 to 5 digits.
        if (etPin.getText().length() != 6) {
            etPin.setError("PIN must be 6 digits");
            return false;
        }

        // CheckBox Validating
        boolean isAnyPermissionSelected = false;

        // The loop stops at the first checked box; one is enough to pass.
        for (CheckBox cb : permissionList) {
            if (cb.isChecked()) {
                isAnyPermissionSelected = true;
                break;
            }
        }

        if (!isAnyPermissionSelected) {
            // The dialog only informs the user. The method then returns false, so nothing is sent.
            dialog.showDialog(
                    "Permission Required",
                    "Please select at least one permission",
                    null,
                    "OK",
                    null, null, null, null, null
            );
            return false;
        }

        return true;
    }

    /**
     * Returns true when the field is empty, so callers can return false right away. Trimming means
     * text made only of spaces also counts as empty. Focus moves to the failing field.
     */
    private boolean empty(TextInputEditText field, String msg) {
        if (TextUtils.isEmpty(field.getText().toString().trim())) {
            field.setError(msg);
            field.requestFocus();
            return true;
        }
        return false;
    }

    private void sendDataToServer() {

        // 1. Get domain input
        String rawDomain = etDomainName.getText().toString().trim();

// 2. Clean domain (remove protocol & trailing slash)
        String cleanDomain = rawDomain;

        if (!TextUtils.isEmpty(cleanDomain)) {
            cleanDomain = cleanDomain.replaceFirst(
                    "^(http://www\\.|https://www\\.|http://|https://)",
                    ""
            );
            // Only one trailing slash is removed, so "example.com//" becomes "example.com/". An
            // empty domain is sent as an empty string.
            if (cleanDomain.endsWith("/")) {
                cleanDomain = cleanDomain.substring(0, cleanDomain.length() - 1);
            }
        }

        // 3. Prepare params
        Map<String, String> map = new HashMap<>();
        map.put("name", etName.getText().toString().trim());
        map.put("email", etEmail.getText().toString().trim());
        map.put("phone", etPhone.getText().toString().trim());
        map.put("business", etBusinessName.getText().toString().trim());
        map.put("domain", cleanDomain);
        map.put("password", etPassword.getText().toString().trim());
        map.put("pin", etPin.getText().toString().trim());
        // The session token is read from SharedPrefManager and sent with the form fields.
        map.put("token", sharedPrefManager.getToken());
        JSONObject permissionsJson = new JSONObject(getPermissionValues());
        // The permissions travel as one JSON string inside the form map. Because the source is a
        // HashMap, the key order in that string is not fixed.
        map.put("permissions", permissionsJson.toString());


        // The progress dialog is shown before the request, and both callbacks hide it first.
        dialog.showProgressDialog("Please wait...", false);

        apiManager.createUser("create_admin_reseller",map, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                dialog.hideProgressDialog();
                try {

                    JSONObject jsonResponse = new JSONObject(response);
                    // If status is missing it defaults to 0, so any status other than 1 takes the
                    // failure branch. optString gives an empty message if the key is absent.
                    int status = jsonResponse.optInt("status",0);
                    String message = jsonResponse.optString("message");

                    if(status == 1)
                    {
                        dialog.showDialog(
                                "Success",
                                message,
                                null,
                                "Okey",
                                v -> {
                                    // Finishing this screen after opening MainActivity keeps the
                                    // submitted form out of the back stack.
                                    Intent intent = new Intent(CreateAdminUser.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                },
                                null, null, null,
                                null
                        );

                    }
                    else {
                     dialog.showDialog("Failed",message,null,"OK",null,null,null,null,null);
                    }

                } catch (Exception e) {

                    // A response that is not valid JSON lands here, and the parser's exception
                    // message is shown to the user.
                    dialog.showDialog("Error",e.getMessage(),null,"OK",null,null,null,null,null);

                }

            }

            @Override
            public void onError(String error) {
                dialog.hideProgressDialog();
                // Transport failures show the raw error string from ApiRequest. The form stays
                // filled so the user can try again.
                dialog.showDialog("Network Error",error,null,"OK",null,null,null,null,null);

            }
        });

    }
}
