/*
 * Lets a user reset either the account password or the PIN after proving control of a phone number
 * and/or email address. onCreate reads the stored phone and email, builds the views, registers two
 * activity-result launchers, and then asks the server which verification services are globally
 * enabled. One action card drives both stages. It first runs verification: phone through
 * PhoneVerificationManager, then email through EmailVerificationManager when that service is on.
 * Once a launcher callback sets verificationsComplete, it switches the form to password or PIN
 * fields and submits the new value to the server. The service flags stay 0 until the server reply
 * is parsed, so the order of calls in onCreate and the timing of that reply both shape what the
 * first press does.
 */
package com.zalvonia.amarrechargesuperadmin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zalvonia.amarrechargesuperadmin.api.ApiManager;
import com.zalvonia.amarrechargesuperadmin.api.ApiRequest;
import com.zalvonia.amarrechargesuperadmin.app.PremiumDialog;
import com.zalvonia.amarrechargesuperadmin.callback.VerificationCallback;
import com.zalvonia.amarrechargesuperadmin.helpers.SharedPrefManager;
import com.zalvonia.amarrechargesuperadmin.otp_manager.EmailVerificationManager;
import com.zalvonia.amarrechargesuperadmin.otp_manager.PhoneVerificationManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgetPassword extends AppCompatActivity {

    private MaterialToolbar materialToolbar;
    private TextInputLayout layoutPassword,layoutConfirmPassword,layPin,layConfromPin,layDropDown;
    private TextInputEditText etPassword,etConfirmPassword,etPin,etConfrimPin,etPhone,etEmail;

    /**
     * Values used for verification and reset: the stored phone or email when present, otherwise
     * what the user typed. selectedResetType holds the trimmed dropdown text.
     */
    private String phoneInput,emailInput,selectedResetType;

    private TextView tvPhone,tvEmail,btnCardText,textResult;

    private LinearLayout layPhone,layEmail,layoutEmailPhone;

    /**
     * Read from SharedPrefManager at creation. When both are non-empty, the entry fields are
     * hidden and these values are shown as plain text instead.
     */
    private String phone,email;

    private ImageView phoneVerified,emailVerified;

    /**
     * Set to true only inside a launcher callback, after the last required verification succeeds.
     * It decides whether a card press starts verification or submits new credentials.
     */
    private boolean verificationsComplete = false;
    /**
     * At most one of these two flags is true, because each compares the dropdown text with a
     * different option string.
     */
    private boolean passwordChange = false;
    private boolean pinChange = false;

    private SharedPrefManager sharedPrefManager;
    private PremiumDialog dialog;
    private ApiManager apiManager;

    private ActivityResultLauncher<Intent> phoneVerificationLauncher;
    private ActivityResultLauncher<Intent> emailVerificationLauncher;

    private AutoCompleteTextView dropChangeType;

    private MaterialCardView btnOperationCard;

    /**
     * Server switches where 1 means enabled. They stay 0 until loadSuperAdminData parses a
     * status-1 reply, so a card press before that reply reports both services as disabled.
     */
    private int global_email_service_enable = 0;
    private int global_sms_status = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        // These helpers must exist before initview and loadSuperAdminData use them, and phone and
        // email must be read before initview decides which layout to show.
        sharedPrefManager = SharedPrefManager.getInstance(this);
        apiManager = new ApiManager(this);
        dialog = new PremiumDialog(this);

        phone = sharedPrefManager.getPhone_app();
        email = sharedPrefManager.getEmail_app();

        initview();

        // Registered during onCreate because registerForActivityResult has to be called before the
        // activity is started. startVerification relies on both launchers already existing.
        setupActivityResultLaunchers();

        loadSuperAdminData();

    }

    /**
     * Fetches the global SMS and email switches. A status other than 1 leaves both flags at 0
     * without any message. A missing data, super_admin or flag key throws, and the exception text
     * is shown in a parsing dialog.
     */
    private void loadSuperAdminData() {
        Map<String,String> getParams = new HashMap<>();
        getParams.put("app_id","YOUR_APP_ID");
        getParams.put("app_secret","YOUR_APP_SECRET");
        apiManager.connect_to_server("get_super_admin_data_for_globally",getParams, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject apiObject = new JSONObject(response);

                    int status = apiObject.optInt("status",0);

                    if(status == 1){
                        JSONObject dataObject = apiObject.getJSONObject("data");

                        JSONObject superAdminObject = dataObject.getJSONObject("super_admin");

                        global_sms_status = superAdminObject.getInt("global_sms_status");
                        global_email_service_enable = superAdminObject.getInt("global_email_service_enable");

                    }

                }catch (Exception e){
                    dialog.showDialog("Parsing Error",e.getMessage(),null,"Okey",null,null,null,null,null);
                }

            }

            @Override
            public void onError(String message) {
                dialog.showDialog("Network Error",message,null,"Okey",null,null,null,null,null);
            }
        });
    }

    private void initview() {

        materialToolbar = findViewById(R.id.materialToolbar);

        materialToolbar.setNavigationOnClickListener(v -> onBackPressed());

        tvPhone = findViewById(R.id.tvPhone);
        tvEmail = findViewById(R.id.tvEmail);
        phoneVerified = findViewById(R.id.phoneVerified);
        emailVerified = findViewById(R.id.emailVerified);
        dropChangeType = findViewById(R.id.dropChangeType);
        btnCardText = findViewById(R.id.btnCardText);
        btnOperationCard = findViewById(R.id.btnOperationCard);

        layPhone = findViewById(R.id.layPhone);
        layEmail = findViewById(R.id.layEmail);
        layoutEmailPhone = findViewById(R.id.layoutEmailPhone);

        layoutPassword = findViewById(R.id.layoutPassword);
        layoutConfirmPassword = findViewById(R.id.layoutConfirmPassword);
        layPin = findViewById(R.id.layPin);
        layConfromPin = findViewById(R.id.layConfromPin);
        layDropDown = findViewById(R.id.layDropDown);

        etPassword = findViewById(R.id.etPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);
        etPin = findViewById(R.id.etPin);
        etConfrimPin = findViewById(R.id.etConfrimPin);
        etPhone = findViewById(R.id.etPhone);
        etEmail = findViewById(R.id.etEmail);

        textResult = findViewById(R.id.textResult);

        // Stored contacts are used only when both phone and email exist. If either one is missing,
        // the user must type both, and the verified ticks stay hidden.
        if (phone != null && !phone.isEmpty() && email != null && !email.isEmpty()) {
            if (sharedPrefManager.getIsPhoneVerified()) {
                phoneVerified.setVisibility(View.VISIBLE);
            }

            if (sharedPrefManager.getIsEmailVerified()) {
                emailVerified.setVisibility(View.VISIBLE);
            }

            layoutEmailPhone.setVisibility(View.GONE);
            layPhone.setVisibility(View.VISIBLE);
            layEmail.setVisibility(View.VISIBLE);

            tvPhone.setText(phone);
            tvEmail.setText(email);
        } else {
            layoutEmailPhone.setVisibility(View.VISIBLE);
            layPhone.setVisibility(View.GONE);
            layEmail.setVisibility(View.GONE);
            phoneVerified.setVisibility(View.GONE);
            emailVerified.setVisibility(View.GONE);
        }


        // These strings must match exactly the comparisons in startVerification. Any other text
        // would leave both passwordChange and pinChange false.
        String[] resetTypes = {"Reset Password", "Reset PIN"};

        ArrayAdapter<String> adapter =new ArrayAdapter<>(this,android.R.layout.simple_dropdown_item_1line,resetTypes);

        dropChangeType.setAdapter(adapter);

        // The same card serves both stages, and verificationsComplete picks which one runs. The
        // card text changes only once completeForgetSettings runs.
        btnOperationCard.setOnClickListener(v -> {
            if(!verificationsComplete){
                startVerification();
            }else {
                submitNewCredentials();
            }
        });

    }

    private void startVerification(){

        selectedResetType = dropChangeType.getText().toString().trim();


        // An empty selection stops here with an error on the dropdown. Phone and email are not
        // checked until a type is chosen.
        if(selectedResetType.isEmpty()){
            dropChangeType.setError("Select Reset Type");
            return;
        }

        passwordChange = selectedResetType.equals("Reset Password");
        pinChange = selectedResetType.equals("Reset PIN");


        phoneInput = phone;
        // Falls back to the typed phone only when none is stored. For example, an empty stored
        // phone with a blank field sets an error and returns before the email is looked at.
        if (phoneInput == null || phoneInput.isEmpty()) {
            phoneInput = etPhone.getText().toString().trim();
            if (phoneInput.isEmpty()) {
                etPhone.setError("Enter phone");
                return;
            }
        }


        emailInput = email;
        if (emailInput == null || emailInput.isEmpty()) {
            emailInput = etEmail.getText().toString().trim();
            if (emailInput.isEmpty()) {
                etEmail.setError("Enter email");
                return;
            }
        }

        // With both switches off there is no way to verify, so the flow stops with a dialog whose
        // button only closes it. Nothing else changes, so pressing again repeats this.
        if(global_sms_status == 0 && global_email_service_enable == 0){
            dialog.showDialog(selectedResetType+" Inactive",
                    "Account "+selectedResetType+" is currently unavailable because both SMS and Email verification services are disabled.",
                    getResources().getDrawable(R.drawable.logo),
                    "Okey",v -> {}
                    ,null,null,null,null);
            return;

        }

        // Phone is tried first whenever SMS is on, and email then follows from the phone callback.
        // With SMS off but email on, email verification starts directly and is the only step.
        if (global_sms_status == 1) {
            PhoneVerificationManager.start(this, phoneVerificationLauncher, phoneInput);
        } else {
            EmailVerificationManager.start(this, emailVerificationLauncher, emailInput);
        }

    }


    /**
     * Each launcher passes the returned result code to its manager's handleResult, which reports
     * back through a VerificationCallback. The callbacks are the only place that
     * verificationsComplete becomes true.
     */
    private void setupActivityResultLaunchers() {

        phoneVerificationLauncher =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    PhoneVerificationManager.handleResult(
                            result.getResultCode(),
                            new VerificationCallback() {
                                @Override
                                public void onVerified() {
                                    phoneVerified.setVisibility(View.VISIBLE);

                                    // Chains to email when that service is on, so both checks must
                                    // pass before verificationsComplete is set. emailInput was
                                    // captured in startVerification and is reused for this second
                                    // launch.
                                    if (global_email_service_enable == 1) {
                                        EmailVerificationManager.start(
                                                ForgetPassword.this,
                                                emailVerificationLauncher,
                                                emailInput
                                        );
                                    } else {
                                        // Only phone verification available
                                        verificationsComplete = true;
                                        completeForgetSettings();
                                    }
                                }

                                @Override
                                public void onFailed(String message) {
                                    // A failure leaves verificationsComplete false, so the next
                                    // card press starts verification again from the first step.
                                    Toast.makeText(ForgetPassword.this, message, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onCancelled() {
                                }
                            }
                    );
                }
        );


        emailVerificationLauncher =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    EmailVerificationManager.handleResult(
                            result.getResultCode(),
                            new VerificationCallback() {
                                @Override
                                public void onVerified() {
                                    // Reaching here completes the flow, whether email was the only
                                    // step or followed a successful phone check.
                                    emailVerified.setVisibility(View.VISIBLE);
                                    verificationsComplete = true;

                                    completeForgetSettings();
                                }

                                @Override
                                public void onFailed(String message) {
                                    Toast.makeText(ForgetPassword.this, message, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onCancelled() {
                                }
                            }
                    );
                }
        );
    }

    /**
     * Hides the type dropdown so the choice cannot change after verification, and shows the field
     * pair that matches it. Any case where passwordChange is false falls through to the PIN
     * fields.
     */
    private void completeForgetSettings() {
        layDropDown.setVisibility(View.GONE);
        if (passwordChange) {
            textResult.setText("Reset Your Password");
            btnCardText.setText("Submit New Password");
            layoutPassword.setVisibility(View.VISIBLE);
            layoutConfirmPassword.setVisibility(View.VISIBLE);
            layPin.setVisibility(View.GONE);
            layConfromPin.setVisibility(View.GONE);
            return;
        }else {
            textResult.setText("Reset Your PIN");
            btnCardText.setText("Submit New PIN");
            layPin.setVisibility(View.VISIBLE);
            layConfromPin.setVisibility(View.VISIBLE);
            layoutPassword.setVisibility(View.GONE);
            layoutConfirmPassword.setVisibility(View.GONE);
        }
    }


    /**
     * Validates whichever pair is active: the trimmed value must be non-empty and equal to its
     * confirmation. For example, PIN "1234" with confirmation "1243" puts an error on the confirm
     * field and sends nothing.
     */
    private void submitNewCredentials() {

        if (passwordChange) {

            String password = etPassword.getText().toString().trim();
            String confirmPassword = etConfirmPassword.getText().toString().trim();

            if (password.isEmpty()) {
                etPassword.setError("Enter password");
                return;
            }

            if (!password.equals(confirmPassword)) {
                etConfirmPassword.setError("Password not match");
                return;
            }

            // reset_type is sent as the lowercase word "password" or "pin", not as the dropdown
            // text.
            sendToServer("password", password);

        }

        if (pinChange) {

            String pin = etPin.getText().toString().trim();
            String confirmPin = etConfrimPin.getText().toString().trim();

            if (pin.isEmpty()) {
                etPin.setError("Enter PIN");
                return;
            }

            if (!pin.equals(confirmPin)) {
                etConfrimPin.setError("PIN not match");
                return;
            }

            sendToServer("pin", pin);
        }
    }

    /**
     * Sends the new credential together with the stored token and the contacts used during
     * verification. The progress dialog is non-cancellable and is hidden on both success and error
     * before any result dialog appears.
     */
    private void sendToServer(String resetType, String resetValue) {
        Map<String,String> getParams = new HashMap<>();
        getParams.put("token",sharedPrefManager.getToken());
        // The verified phone and email name the account when no one is signed in.
        getParams.put("phone",phoneInput);
        getParams.put("email",emailInput);
        getParams.put("reset_type",resetType);
        getParams.put("reset_value",resetValue);
        dialog.showProgressDialog("Please wait",false);
        apiManager.connect_to_server("reset_super_admin_password_pin",getParams, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                dialog.hideProgressDialog();
                try {
                    JSONObject apiObject = new JSONObject(response);

                    // A missing or non-numeric status counts as 0, so the reply is treated as a
                    // failure and its message is still shown.
                    int status = apiObject.optInt("status",0);
                    String message = apiObject.optString("message");

                    // Only on status 1 does the dialog button leave the screen through
                    // onBackPressed. On failure the form and the entered values stay for another
                    // attempt, without re-verifying.
                    if(status == 1){
                        dialog.showDialog("Reset Successful",message,
                                getResources().getDrawable(R.drawable.logo),
                                "Okey",v -> ForgetPassword.this.onBackPressed(),
                                null,null,null,null);
                    }else {
                        dialog.showDialog("Reset Failed",message,
                                getResources().getDrawable(R.drawable.logo),
                                "Okey",null,
                                null,null,null,null);
                    }

                }catch (Exception e){
                    dialog.showDialog("Parsing Error",e.getMessage(),
                            getResources().getDrawable(R.drawable.logo),
                            "Okey",null,
                            null,null,null,null);
                }

            }

            @Override
            public void onError(String message) {
                // The progress dialog must be dismissed here too, or the non-cancellable wait
                // dialog would remain over the error dialog.
                dialog.hideProgressDialog();
                dialog.showDialog("Account Reset Failed",message,
                        getResources().getDrawable(R.drawable.logo),
                        "Okey",null,
                        null,null,null,null);
            }
        });
    }

}
