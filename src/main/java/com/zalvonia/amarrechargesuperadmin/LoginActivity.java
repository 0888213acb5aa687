/*
 * Runs the super-admin sign-in screen. A user can sign in with a phone number, a 6-digit PIN and,
 * until a first login is recorded, a password, or a returning user can sign in by fingerprint.
 * Both paths post to the server and copy the returned user, token and verification flags into
 * fields. handleVerification then decides whether a phone or email OTP screen must run first, and
 * the OTP results return through the two activity-result launchers. Every successful route ends in
 * completeLogin, which saves the session, opens MainActivity and posts a device log. The saved
 * first-login flag switches the form between first-time and returning modes.
 */
package com.zalvonia.amarrechargesuperadmin;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zalvonia.amarrechargesuperadmin.api.ApiManager;
import com.zalvonia.amarrechargesuperadmin.api.ApiRequest;
import com.zalvonia.amarrechargesuperadmin.app.PremiumDialog;
import com.zalvonia.amarrechargesuperadmin.biometric.BiometricLoginManager;
import com.zalvonia.amarrechargesuperadmin.biometric.BiometricServerTokenManager;
import com.zalvonia.amarrechargesuperadmin.callback.VerificationCallback;
import com.zalvonia.amarrechargesuperadmin.helpers.DeviceInfoCollector;
import com.zalvonia.amarrechargesuperadmin.helpers.SharedPrefManager;
import com.zalvonia.amarrechargesuperadmin.otp_manager.EmailVerificationManager;
import com.zalvonia.amarrechargesuperadmin.otp_manager.PhoneVerificationManager;
import com.zalvonia.amarrechargesuperadmin.utils.AppDataManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * Device details filled only by sendDeviceLogToServer and passed straight into the device log
     * request.
     */
    private String manufacturer, model, brand, device, osVersion, ipv4, ipv6, latitude, longitude, deviceId;
    private TextInputEditText etPhone, etPassword, etPin;
    private TextInputLayout layoutPhone;
    private TextInputLayout layPassword;
    private MaterialButton btnLogin;
    private TextView tvForgotPassword;
    private PremiumDialog dialog;
    private MaterialCardView fingerprintCard;
    private MaterialToolbar materialToolbar;

    private SharedPrefManager sharedPrefManager;
    /**
     * Session values copied from the latest login response; handleVerification and completeLogin
     * read them, so a response must have been parsed before either runs.
     */
    private String phone, email, token, id, user_id, login_user_name, domain;
    /**
     * Flags where 1 means enabled or verified and anything else means off. The two global flags
     * are first set by loadSuperAdminData and then overwritten by whichever login response
     * arrives.
     */
    private int global_sms_status, is_email_verified, is_phone_verified, global_email_service_enable;
    private ApiManager apiManager;

    private BiometricLoginManager biometricLoginManager;
    private BiometricServerTokenManager biometricServerTokenManager;
    private DeviceInfoCollector deviceInfoCollector;

    /**
     * Registered in onCreate; they carry the OTP screens' result codes back to this activity.
     */
    private ActivityResultLauncher<Intent> phoneVerificationLauncher;
    private ActivityResultLauncher<Intent> emailVerificationLauncher;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ActivityCompat.requestPermissions(this, new String[]{
                android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);

        dialog = new PremiumDialog(this);
        apiManager = new ApiManager(this);
        sharedPrefManager = SharedPrefManager.getInstance(this);
        biometricLoginManager = new BiometricLoginManager(this);
        // It receives this activity's ApiManager, dialog and preference instance, so those three
        // must be created before this line.
        biometricServerTokenManager = new BiometricServerTokenManager(this, apiManager, dialog, sharedPrefManager);
        deviceInfoCollector = new DeviceInfoCollector(this);

        AppDataManager.init(this);

        // The views must be bound before setupListeners and setupLoginMode touch them. The
        // launchers are registered inside onCreate because registerForActivityResult must be
        // called before the activity reaches the started state.
        initViews();
        setupListeners();
        setupLoginMode();
        setupActivityResultLaunchers();

        boolean isPhoneVerified = sharedPrefManager.getIsPhoneVerified();
        boolean isBiometricLogin = sharedPrefManager.getBiometricLogin();
        boolean isFirstLoginDone = sharedPrefManager.isFirstLoginDone();
        // The verified badge appears only for a returning user whose phone is saved as verified;
        // showVerifiedIcon also disables the phone field.
        if (isPhoneVerified && isFirstLoginDone) {
            showVerifiedIcon(layoutPhone);
        }

        // Fingerprint sign-in is offered only after a first login and while the saved biometric
        // flag is on; otherwise the card takes no space.
        if (isBiometricLogin && isFirstLoginDone) {
            fingerprintCard.setVisibility(View.VISIBLE);
        } else {
            fingerprintCard.setVisibility(View.GONE);
        }

        // The request is asynchronous. Its callback retitles the screen only when no business name
        // is saved.
        loadSuperAdminData();

        // A saved business name is applied at once, so the header does not wait for the network;
        // loadSuperAdminData then leaves the titles alone.
        if (!sharedPrefManager.getSuperAdminBusinessName().isEmpty()) {
            materialToolbar.setTitle(sharedPrefManager.getSuperAdminBusinessName());
            TextView headerText = findViewById(R.id.headerText);
            TextView copyrightText = findViewById(R.id.tvCopyright);
            headerText.setText("Welcome to "+sharedPrefManager.getSuperAdminBusinessName()+"\n Super Admin");
            copyrightText.setText("© 2026 "+sharedPrefManager.getSuperAdminBusinessName()+". All rights reserved.");
        }
    }

    /**
     * Fetches the global super-admin settings. On status 1 it records whether the SMS and email
     * services are on and, if no business name is saved, shows the returned one in the toolbar,
     * header and footer.
     */
    private void loadSuperAdminData() {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", "YOUR_APP_ID");
        params.put("app_secret", "YOUR_APP_SECRET");

        apiManager.connect_to_server("get_super_admin_data_for_globally", params, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);

                    int status = obj.optInt("status", 0);

                    if (status == 1) {
                        // getJSONObject and getInt throw when data, super_admin or either service
                        // flag is missing, which ends in the Parsing Error dialog below.
                        JSONObject data = obj.getJSONObject("data").getJSONObject("super_admin");
                        // Load global configuration
                        global_sms_status = data.getInt("global_sms_status");
                        global_email_service_enable = data.getInt("global_email_service_enable");
                        String businessName = data.optString("business_name", "");
                        // Only the screen is updated here; the fetched name is not written to
                        // preferences by this method.
                        if (sharedPrefManager.getSuperAdminBusinessName().isEmpty()) {
                            materialToolbar.setTitle(businessName);
                            TextView headerText = findViewById(R.id.headerText);
                            TextView copyrightText = findViewById(R.id.tvCopyright);
                            headerText.setText("Welcome to "+businessName+"\n Super Admin");
                            copyrightText.setText("© 2026 "+businessName+". All rights reserved.");
                        }
                    }
                } catch (Exception e) {
                    dialog.showDialog("Parsing Error", e.getMessage(), null, "Okey", null, null, null, null, null);
                }
            }

            // A network failure is silent and leaves both global flags at their default 0, i.e.
            // services off, until a login response sets them.
            @Override
            public void onError(String error) {
            }
        });
    }


    private void initViews() {
        etPhone = findViewById(R.id.etPhone);
        etPassword = findViewById(R.id.etPassword);
        etPin = findViewById(R.id.etPin);
        layPassword = findViewById(R.id.layPassword);
        btnLogin = findViewById(R.id.btnLogin);
        tvForgotPassword = findViewById(R.id.tvForgotPassword);
        layoutPhone = findViewById(R.id.layoutPhone);
        fingerprintCard = findViewById(R.id.fingerprintCard);
        materialToolbar = findViewById(R.id.materialToolbar);
        // Caps input at 11 characters, the exact length validateAndLogin requires, so a longer
        // number cannot be typed.
        etPhone.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(11)
        });

        // The keyboard is requested 200 ms later rather than at once, which gives the PIN field
        // time to sit in a focused window.
        etPin.requestFocus();
        etPin.postDelayed(() -> {
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(etPin, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);

        etPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Hides the keyboard as soon as the text reaches exactly 6 characters, the PIN
                // length that validateAndLogin demands.
                if (s.length() == 6) {
                    InputMethodManager imm =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(etPin.getWindowToken(), 0);
                    }
                }
            }
        });
    }

    private void setupListeners() {
        tvForgotPassword.setPaintFlags(
                tvForgotPassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG
        );
        tvForgotPassword.setTextColor(Color.parseColor("#2563EB"));
        tvForgotPassword.setOnClickListener(v -> {
            Intent intent = new Intent(this, ForgetPassword.class);
            startActivity(intent);
        });

        btnLogin.setOnClickListener(v -> validateAndLogin());

        // The fingerprint flow runs in three steps: fetch a server token, run the local biometric
        // check with both tokens, then post them with sendBiometricLoginToServer. A biometric
        // failure shows a dialog, while a token-fetch failure shows only a toast.
        fingerprintCard.setOnClickListener(v -> {
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(etPin.getWindowToken(), 0);
            }
            biometricServerTokenManager
                    .getFingerprintTokenFromServer(
                            new BiometricServerTokenManager.BiometricServerTokenCallback() {

                                @Override
                                public void onSuccess(String biometricServerToken, String fingerPrintToken) {
                                    biometricLoginManager
                                            .loginWithBiometric(biometricServerToken, fingerPrintToken,
                                                    new BiometricLoginManager.BiometricLoginCallback() {
                                                        @Override
                                                        public void onSuccess(String biometricServerToken, String fingerPrintToken) {
                                                            sendBiometricLoginToServer(biometricServerToken, fingerPrintToken);
                                                        }

                                                        @Override
                                                        public void onError(String msg) {
                                                            // The empty Runnable means dismissing the dialog
                                                            // only closes it, and the user stays on this screen.
                                                            dialog.showSuccessDialog("Login Failed", msg, null, new Runnable() {
                                                                @Override
                                                                public void run() {

                                                                }
                                                            });
                                                        }
                                                    }
                                            );
                                }

                                @Override
                                public void onError(String msg) {
                                    Toast.makeText(LoginActivity.this, "Biometric Server Token Error: " + msg, Toast.LENGTH_SHORT).show();
                                }
                            });
        });
    }


    //--------------------------Send Fingerprint login data to the server-----------------------------------------
    private void sendBiometricLoginToServer(String biometricServerToken, String fingerPrintToken) {
        // This progress dialog cannot be cancelled, so both callbacks hide it first, before any
        // other dialog or toast.
        dialog.showProgressDialog("Please wait", false);
        Map<String, String> params = new HashMap<>();
        // Sends the saved session token together with the two biometric tokens and this device's
        // id.
        params.put("token", sharedPrefManager.getToken());
        params.put("biometricServerToken", biometricServerToken);
        params.put("fingerPrintToken", fingerPrintToken);
        params.put("device_id", deviceInfoCollector.getDeviceId());

        apiManager.connect_to_server("biometric_authentication_Login", params, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                dialog.hideProgressDialog();
                try {
                    JSONObject obj = new JSONObject(response);

                    int status = obj.optInt("status", 0);
                    String msg = obj.optString("message");

                    if (status == 1) {
                        // Parses the response the same way as sendLoginRequest. The one difference
                        // is that this response also refreshes the saved biometric-login flag.
                        JSONObject data = obj.getJSONObject("data").getJSONObject("super_admin_user");

                        token = obj.getJSONObject("data").optString("token");
                        id = data.optString("id");
                        user_id = data.optString("user_id");
                        login_user_name = data.optString("name");
                        email = data.optString("email");
                        phone = data.optString("phone");
                        domain = data.optString("domain_name");
                        is_phone_verified = data.optInt("is_phone_verified", 0);
                        is_email_verified = data.optInt("is_email_verified", 0);
                        global_sms_status = data.optInt("global_sms_status", 0);
                        global_email_service_enable = data.optInt("global_email_service_enable", 0);

                        // Any value other than 1, including a missing key, turns fingerprint login
                        // off, so the card is hidden on the next launch.
                        if (data.optInt("is_biometric_login_enable", 0) == 1) {
                            sharedPrefManager.setBiometricLogin(true);
                        } else {
                            sharedPrefManager.setBiometricLogin(false);
                        }

                        if (is_phone_verified == 1) {
                            sharedPrefManager.setIsPhoneVerified(true);
                        } else {
                            sharedPrefManager.setIsPhoneVerified(false);
                        }

                        if (is_email_verified == 1) {
                            sharedPrefManager.setIsEmailVerified(true);
                        } else {
                            sharedPrefManager.setIsEmailVerified(false);
                        }
                        handleVerification();

                    } else {
                        dialog.showSuccessDialog("Login Failed", msg, null, new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }

                } catch (Exception e) {
                    dialog.showSuccessDialog("Login Failed", e.getMessage(), null, new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            }

            @Override
            public void onError(String error) {
                dialog.hideProgressDialog();
                // Network errors on this path appear as a toast, not as the dialog used by
                // password login.
                Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * In returning mode the password field is hidden and the phone number is filled from
     * preferences and locked. Only the PIN is left to enter.
     */
    private void setupLoginMode() {
        if (sharedPrefManager.isFirstLoginDone()) {
            layPassword.setVisibility(View.GONE);

            // This number was saved by setFirstLoginDone in completeLogin.
            String mobile = sharedPrefManager.getPhone_app();
            etPhone.setText(mobile);
            etPhone.setEnabled(false);
        } else {
            layPassword.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks the fields in order: phone, then password (first login only), then PIN. It stops at
     * the first failure and puts the error and focus on that field. Values are trimmed first, so a
     * password of "12345 " counts as 5 characters and is rejected.
     */
    private void validateAndLogin() {

        String mobile = etPhone.getText().toString().trim();
        String pin = etPin.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        if (TextUtils.isEmpty(mobile) || mobile.length() != 11) {
            etPhone.setError("Enter valid phone number");
            etPhone.requestFocus();
            return;
        }

        /* Password rule */
        if (!sharedPrefManager.isFirstLoginDone()) {
            if (TextUtils.isEmpty(password) || password.length() < 6) {
                etPassword.setError("Enter valid password");
                etPassword.requestFocus();
                return;
            }
        }

        if (TextUtils.isEmpty(pin) || pin.length() != 6) {
            etPin.setError("Enter 6 digit PIN");
            etPin.requestFocus();
            return;
        }

        String deviceId = deviceInfoCollector.getDeviceId();

        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("pin", pin);
        params.put("device_id", deviceId);

        // The password is sent only in first-login mode, matching the field that setupLoginMode
        // shows.
        if (!sharedPrefManager.isFirstLoginDone()) {
            params.put("password", password);
        }

        sendLoginRequest(params);
    }

    /**
     * Posts the credentials through loginUser. Status 1 stores the user fields and verification
     * flags and hands over to handleVerification. Any other status shows the server's message, and
     * a malformed body shows a Parsing Error dialog.
     */
    private void sendLoginRequest(Map<String, String> params) {
        dialog.showProgressDialog("Please wait...", false);
        apiManager.loginUser(
                "super_admin_login",
                params,
                new ApiRequest.ApiCallback() {
                    @Override
                    public void onSuccess(String response) {

                        dialog.hideProgressDialog();
                        try {
                            JSONObject obj = new JSONObject(response);

                            int status = obj.optInt("status", 0);
                            String msg = obj.optString("message");

                            if (status == 1) {
                                // getJSONObject throws when data or super_admin_user is absent,
                                // which surfaces as the Parsing Error dialog.
                                JSONObject data = obj.getJSONObject("data").getJSONObject("super_admin_user");

                                // The token sits on data, beside super_admin_user rather than
                                // inside it.
                                token = obj.getJSONObject("data").optString("token");
                                id = data.optString("id");
                                user_id = data.optString("user_id");
                                login_user_name = data.optString("name");
                                email = data.optString("email");
                                phone = data.optString("phone");
                                domain = data.optString("domain_name");
                                is_phone_verified = data.optInt("is_phone_verified", 0);
                                is_email_verified = data.optInt("is_email_verified", 0);
                                // These replace the values from loadSuperAdminData, so this login
                                // response decides which OTP steps run.
                                global_sms_status = data.optInt("global_sms_status", 0);
                                global_email_service_enable = data.optInt("global_email_service_enable", 0);

                                if (is_phone_verified == 1) {
                                    sharedPrefManager.setIsPhoneVerified(true);
                                } else {
                                    sharedPrefManager.setIsPhoneVerified(false);
                                }

                                if (is_email_verified == 1) {
                                    sharedPrefManager.setIsEmailVerified(true);
                                } else {
                                    sharedPrefManager.setIsEmailVerified(false);
                                }

                                handleVerification();

                            } else {
                                dialog.showDialog("Login Failed", msg, null, "Okey", null, null, null, null, null);
                            }

                        } catch (Exception e) {
                            dialog.showDialog("Parsing Error", e.getMessage(), null, "Okey", null, null, null, null, null);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        dialog.hideProgressDialog();
                        dialog.showDialog("Network Error", error, null, "OK", null, null, null, null, null);
                    }
                }
        );
    }

    /**
     * Swaps the layout's end icon for a tinted verified badge and disables the field so a
     * confirmed number cannot be edited.
     */
    private void showVerifiedIcon(TextInputLayout layout) {
        layout.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
        layout.setEndIconDrawable(R.drawable.baseline_verified_24);
        layout.setEndIconTintList(ColorStateList.valueOf(
                ContextCompat.getColor(this, R.color.status_verified)));
        layout.setEndIconVisible(true);
        layout.getEditText().setEnabled(false);
    }

    /**
     * Chooses the next step from the service flags and the verification flags of the login
     * response: start phone OTP, start email OTP, or finish the login directly.
     */
    private void handleVerification() {

        boolean smsAvailable = (global_sms_status == 1);
        boolean emailAvailable = (global_email_service_enable == 1);

        // On a first login, phone OTP runs whenever SMS is on, whatever is_phone_verified says,
        // and email OTP is reached only when SMS is off. For example, with sms 0, email 1 and
        // is_email_verified 1, email OTP still runs.
        if (!sharedPrefManager.isFirstLoginDone()) {

            if (smsAvailable) {
                PhoneVerificationManager.start(this, phoneVerificationLauncher, phone);
                return;
            }

            if (emailAvailable) {
                EmailVerificationManager.start(this, emailVerificationLauncher, email);
                return;
            }

            // SMS & Email both OFF → direct login
            completeLogin();
            return;
        }

        //  REPEATED LOGIN → verification ONLY if enabled + not verified
        if (smsAvailable && is_phone_verified == 0) {
            PhoneVerificationManager.start(this, phoneVerificationLauncher, phone);
            return;
        }

        if (emailAvailable && is_email_verified == 0) {
            EmailVerificationManager.start(this, emailVerificationLauncher, email);
            return;
        }

        //  All conditions passed → login
        completeLogin();
    }

    /**
     * Both launchers pass only the result code to the verification managers, which report
     * verified, cancelled or failed.
     */
    private void setupActivityResultLaunchers() {

        // Phone OTP result
        phoneVerificationLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            // After phone verification, email OTP follows only if email is enabled
                            // and is_email_verified from the login response is 0; otherwise the
                            // login completes. Cancel and failure do nothing, so the user stays on
                            // the filled form.
                            PhoneVerificationManager.handleResult(
                                    result.getResultCode(),
                                    new VerificationCallback() {
                                        @Override
                                        public void onVerified() {
                                            if (global_email_service_enable == 1 && is_email_verified == 0) {
                                                EmailVerificationManager.start(
                                                        LoginActivity.this,
                                                        emailVerificationLauncher,
                                                        email
                                                );
                                            } else {
                                                completeLogin();
                                            }
                                        }

                                        @Override
                                        public void onCancelled() {
                                            // user cancelled
                                        }

                                        @Override
                                        public void onFailed(String msg) {
                                            // failed
                                        }
                                    });
                        });

        // Email OTP result
        emailVerificationLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            // A verified email completes the login directly and never leads back
                            // to the phone step; cancel and failure leave the user on this screen.
                            EmailVerificationManager.handleResult(
                                    result.getResultCode(),
                                    new VerificationCallback() {
                                        @Override
                                        public void onVerified() {
                                            completeLogin();
                                        }

                                        @Override
                                        public void onCancelled() {
                                        }

                                        @Override
                                        public void onFailed(String msg) {
                                        }
                                    });
                        });
    }

    /**
     * Saves the session, records the first login, and shows the welcome dialog whose action moves
     * on to MainActivity.
     */
    private void completeLogin() {
        sharedPrefManager.setAdminLogin(true, user_id, login_user_name, email, phone, domain, token);
        // From now on the screen opens in returning mode: the password is hidden and this phone is
        // pre-filled.
        sharedPrefManager.setFirstLoginDone(true, phone, user_id, email);
        // Navigation waits for the dialog's action, and finish removes this screen from the back
        // stack so Back does not return to it.
        dialog.showSuccessDialog("Login Successful", "Welcome", login_user_name, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Runs right away, not after the dialog is dismissed, so the log is sent even if the
        // dialog is never tapped.
        sendDeviceLogToServer();
    }


    /**
     * Gathers device details from a fresh DeviceInfoCollector and posts them with the user id. No
     * action is taken on the response either way.
     */
    private void sendDeviceLogToServer() {

        DeviceInfoCollector collector = new DeviceInfoCollector(this);
        JSONObject deviceInfo = collector.collectInfo();

        try {
            // Get all fields directly
            manufacturer = deviceInfo.optString("manufacturer", "");
            model = deviceInfo.optString("model", "");
            brand = deviceInfo.optString("brand", "");
            device = deviceInfo.optString("device", "");
            osVersion = deviceInfo.optString("os_version", "");

            // IP Addresses
            JSONObject ipObj = deviceInfo.optJSONObject("ip_addresses");
            // If ip_addresses or location is absent, these fields keep their earlier values (null
            // on the first call) and go into the request unchanged.
            if (ipObj != null) {
                ipv4 = ipObj.optString("ipv4", "");
                ipv6 = ipObj.optString("ipv6", "");
            }

            // Location
            JSONObject locationObj = deviceInfo.optJSONObject("location");
            if (locationObj != null) {
                latitude = locationObj.optString("latitude", "");
                longitude = locationObj.optString("longitude", "");
            }

            deviceId = deviceInfo.optString("device_id", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<>();

        params.put("user_id", user_id);
        // The level is fixed, so every log from this screen is tagged as a super-admin session.
        params.put("level", "Super Admin");

        params.put("manufacturer", manufacturer);
        params.put("model", model);
        params.put("brand", brand);
        params.put("device", device);
        params.put("os_version", osVersion);

        params.put("ipv4", ipv4);
        params.put("ipv6", ipv6);

        params.put("latitude", latitude);
        params.put("longitude", longitude);

        params.put("device_id", deviceId);

        // Both callbacks are empty, so a failed device log is not retried and never blocks the
        // move to MainActivity.
        apiManager.connect_to_server("insert_device_log_data", params, new ApiRequest.ApiCallback() {

            @Override
            public void onSuccess(String data) {
            }

            @Override
            public void onError(String error) {
            }
        });
    }

}
