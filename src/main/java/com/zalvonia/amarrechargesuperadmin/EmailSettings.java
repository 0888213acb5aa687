/*
 * Shows one SMTP email configuration and lets each of its fields be edited and saved to the
 * server. Whenever the view model's live data emits a non-null value, the first entry of the SMTP
 * configurations array held by AppDataManager is parsed into an SMTPConfiguration, stored in
 * AppSession and drawn onto the screen. Tapping an edit card opens a dialog filled with that row's
 * current text. On save, the row's label is mapped to a column name and sent to the server with
 * the stored token. On success the local model is changed and the screen is redrawn. updateUI
 * reads the model back from AppSession rather than from the field, so the session must hold it
 * before any redraw.
 */
package com.zalvonia.amarrechargesuperadmin;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.appbar.MaterialToolbar;
import com.zalvonia.amarrechargesuperadmin.api.ApiManager;
import com.zalvonia.amarrechargesuperadmin.api.ApiRequest;
import com.zalvonia.amarrechargesuperadmin.app.PremiumDialog;
import com.zalvonia.amarrechargesuperadmin.helpers.AppSession;
import com.zalvonia.amarrechargesuperadmin.helpers.DateTimeHelper;
import com.zalvonia.amarrechargesuperadmin.helpers.SharedPrefManager;
import com.zalvonia.amarrechargesuperadmin.models.SMTPConfiguration;
import com.zalvonia.amarrechargesuperadmin.models.SuperAdmin;
import com.zalvonia.amarrechargesuperadmin.utils.AppDataManager;
import com.zalvonia.amarrechargesuperadmin.utils.MainViewModel;
import com.zalvonia.amarrechargesuperadmin.utils.MainViewModelFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailSettings extends AppCompatActivity {

    /**
     * Bound once in initView and filled by updateUI; texviewCopyRightEmail holds only the footer,
     * and textviewPassword shows a masked form of the password rather than the raw value.
     */
    private TextView emailStatus, textViewEmailGatewayName, txtSMTPHost , txtSMTPPort , txtSmtpUserName
            ,textViewFromEmail,textViewFromBusinessName,txtReplyEmail,txtReplyBusinessName
            ,txtEncriptionType,txtStatus,txtCreatedAt,txtUpdatedAt,globalEmailStatus,texviewCopyRightEmail
            ,textviewPassword;


    /**
     * Null until a non-empty configuration array has been parsed. loadSMTPEmail_settings assigns
     * it, updateUI replaces it with whatever AppSession returns, and a successful update changes
     * its fields in place.
     */
    private SMTPConfiguration smtpConfiguration;
    private SuperAdmin superAdmin;

    private MaterialToolbar materialToolbar;
    private LinearLayout noSMSConfigLayout;
    private LinearLayout mainContentLayout;

    /**
     * Read only in initView; with the value given here, the main content is shown and the
     * empty-state layout is hidden.
     */
    private boolean isEmailConfigurationAvailable = true;

    private ApiManager apiManager;

    private PremiumDialog dialog;
    /**
     * Written by the save callback's switch just before updateDataToServer reads it; each of the
     * nine edit cards passes one of the label constants, and the switch covers all nine.
     */
    private String collumName;

    //EDIT
    public static final String FIELD_STATUS = "Status";
    /**
     * These labels serve as dialog titles, as the success dialog's subtitle and as switch keys in
     * both openEditDialog and updateDataToServer, so a label and its case must stay equal
     * compile-time constants.
     */
    public static final String FIELD_EMAIL_GATEWAY_NAME = "SMTP Email Gateway Name";
    public static final String FIELD_SMTP_HOST = "SMTP Host";
    public static final String FIELD_SMTP_PORT = "SMTP Port";
    public static final String FIELD_ENCRIPTION_TYPE = "Encryption Type";
    public static final String FIELD_SMTP_USERNAME = "SMTP Username";
    public static final String FIELD_SMTP_PASSWORD = "SMTP Password";
    public static final String FIELD_REPLY_TO_EMAIL = "Reply To Email";
    public static final String FIELD_REPLY_TO_BUSINESS_NAME = "Reply To Business Name";

    private SharedPrefManager sharedPrefManager;
    private MainViewModel viewModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_settings);


        // The factory receives this activity, and the provider scopes the view model to it, so the
        // same instance survives configuration changes.
        MainViewModelFactory factory = new MainViewModelFactory(this);
        viewModel = new ViewModelProvider(this, factory).get(MainViewModel.class);

        // Must be created before initView, which reads the business name from it for the footer;
        // dialog and apiManager must exist before any edit card can be tapped.
        sharedPrefManager = SharedPrefManager.getInstance(this);
        dialog = new PremiumDialog(EmailSettings.this);
        apiManager = new ApiManager(EmailSettings.this);

        //INISIALIZATION
        initView();

        //API_DATA_LOADED_CHECK_FROM_AppDataManager
        viewModel.getLiveData().observe(this, data -> {
            // The emitted value is only tested for null; the configurations themselves are read
            // from the AppDataManager singleton, so every non-null emission reparses and redraws
            // them.
            if (data != null) {
                loadSMTPEmail_settings(AppDataManager.getInstance().getSmtp_configurations());
            }
        });



        //*********************EDIT*******************
        // Email Gateway Name
        setupEditListener(findViewById(R.id.cardEmailGatewayNameEdit), textViewEmailGatewayName, FIELD_EMAIL_GATEWAY_NAME);

        // SMTP Host
        setupEditListener(findViewById(R.id.cardSMTPHostEdit), txtSMTPHost, FIELD_SMTP_HOST);

        // SMTP Port
        setupEditListener(findViewById(R.id.cardSMTPPortEdit), txtSMTPPort, FIELD_SMTP_PORT);

        // SMTP Username
        setupEditListener(findViewById(R.id.cardUserNameEdit), txtSmtpUserName, FIELD_SMTP_USERNAME);

        // SMTP Password
        setupEditListener(findViewById(R.id.cardPasswordEdit), textviewPassword, FIELD_SMTP_PASSWORD);

        // Reply To Email
        setupEditListener(findViewById(R.id.cardReplYEmailEdit), txtReplyEmail, FIELD_REPLY_TO_EMAIL);

        // Reply To Business Name
        setupEditListener(findViewById(R.id.cardReplyBNameEdit), txtReplyBusinessName, FIELD_REPLY_TO_BUSINESS_NAME);

        // Encryption Type
        setupEditListener(findViewById(R.id.cardEncriptionTypeEdit), txtEncriptionType, FIELD_ENCRIPTION_TYPE);

        // Status
        setupEditListener(findViewById(R.id.cardStatusEdit), txtStatus, FIELD_STATUS);

 }



    /**
     * Looks up every view, wires the toolbar, writes the footer and picks which layout is visible;
     * it runs before the observer is registered, so updateUI never touches unbound views.
     */
    private void initView() {
        //MAINLAYOUT
        materialToolbar = findViewById(R.id.materialToolbar);
        noSMSConfigLayout = findViewById(R.id.noSMSConfigLayout);
        mainContentLayout = findViewById(R.id.mainContentLayout);


        // The toolbar's navigation icon behaves like the system back action.
        materialToolbar.setNavigationOnClickListener(v -> onBackPressed());


        texviewCopyRightEmail = findViewById(R.id.texviewCopyRightEmail);

        textviewPassword = findViewById(R.id.textviewPassword);

        emailStatus = findViewById(R.id.emailStatus);
        textViewEmailGatewayName = findViewById(R.id.textViewEmailGatewayName);
        txtSMTPHost = findViewById(R.id.txtSMTPHost);
        txtSMTPPort = findViewById(R.id.txtSMTPPort);
        txtSmtpUserName = findViewById(R.id.txtSmtpUserName);
        textViewFromEmail = findViewById(R.id.textViewFromEmail);
        textViewFromBusinessName = findViewById(R.id.textViewFromBusinessName);
        txtReplyEmail = findViewById(R.id.txtReplyEmail);
        txtReplyBusinessName = findViewById(R.id.txtReplyBusinessName);
        txtEncriptionType = findViewById(R.id.txtEncriptionType);
        txtStatus = findViewById(R.id.txtStatus);
        txtCreatedAt = findViewById(R.id.txtCreatedAt);
        txtUpdatedAt = findViewById(R.id.txtUpdatedAt);
        globalEmailStatus = findViewById(R.id.globalEmailStatus);


        // The footer's business name comes from shared preferences, not from the SMTP data, so it
        // is set once here and not refreshed by updateUI.
        texviewCopyRightEmail.setText(
                "© 2026 " + sharedPrefManager.getSuperAdminBusinessName() + ". All rights reserved."
        );


        //SHOW_EMAIL_SETTINGS
        if(isEmailConfigurationAvailable){

            noSMSConfigLayout.setVisibility(View.GONE);
            mainContentLayout.setVisibility(View.VISIBLE);
        }else {
            //show configuration not available layout
            noSMSConfigLayout.setVisibility(View.VISIBLE);
            mainContentLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Only element 0 of the array is used, and a null or empty array leaves the screen and the
     * session untouched. The opt calls give 0 or an empty string for missing keys, but
     * reply_to_email is read with getString. If that key is absent, the constructor is never
     * reached, the field keeps its old value, and only the toast appears.
     */
    private void loadSMTPEmail_settings(JSONArray smtp_configurations) {
        try {
            if (smtp_configurations != null && smtp_configurations.length() > 0) {
                JSONObject smtpJson = smtp_configurations.getJSONObject(0);

                smtpConfiguration = new SMTPConfiguration(
                        smtpJson.optInt("id"),
                        smtpJson.optString("super_admin_id"),
                        smtpJson.optString("smtp_name"),
                        smtpJson.optString("smtp_host"),
                        smtpJson.optInt("smtp_port"),
                        smtpJson.optString("smtp_username"),
                        smtpJson.optString("smtp_password"),
                        smtpJson.optString("from_email"),
                        smtpJson.optString("from_name"),
                        smtpJson.getString("reply_to_email"),
                        smtpJson.optString("reply_to_name"),
                        smtpJson.optString("encryption_type"),
                        smtpJson.optInt("smtp_auth"),
                        smtpJson.optString("status"),
                        smtpJson.optInt("priority"),
                        smtpJson.optString("created_at"),
                        smtpJson.optString("updated_at")
                );

                // The session must be set before updateUI, which reads the model back from
                // AppSession rather than from the value just built.
                AppSession.getInstance().setSmtpConfiguration(smtpConfiguration);

                updateUI();
            }
        } catch (JSONException e) {
            Toast.makeText(this, "JSON parse failed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each block is skipped when its model is null, so a missing super admin still lets the SMTP
     * rows draw, and the reverse also holds.
     */
    private void updateUI() {
        smtpConfiguration = AppSession.getInstance().smtpConfiguration();
        superAdmin = AppSession.getInstance().getSuperAdmin();


        if (smtpConfiguration !=  null){


        // The test ignores case, so "active" and "ACTIVE" both turn green; any other value,
        // including an empty string, shows in red with the text unchanged.
        if (smtpConfiguration.status().equalsIgnoreCase("Active")) {
            emailStatus.setText(smtpConfiguration.status());
            txtStatus.setText(smtpConfiguration.status());
            emailStatus.setTextColor(getResources().getColor(R.color.status_verified));
            txtStatus.setTextColor(getResources().getColor(R.color.status_verified));

        } else {
            emailStatus.setText(smtpConfiguration.status());
            txtStatus.setText(smtpConfiguration.status());
            emailStatus.setTextColor(getResources().getColor(R.color.red));
            txtStatus.setTextColor(getResources().getColor(R.color.red));
        }

        textViewEmailGatewayName.setText(smtpConfiguration.smtp_name());
        txtSMTPHost.setText(smtpConfiguration.smtp_host());
        // The int port is shown as its decimal string; a port parsed from a missing key appears as
        // "0".
        txtSMTPPort.setText(String.valueOf(smtpConfiguration.smtp_port()));
        txtSmtpUserName.setText(smtpConfiguration.smtp_username());

        // The raw password never reaches the screen; only maskPassword's result is shown.
        String rawPassword = smtpConfiguration.smtp_password();
        textviewPassword.setText(maskPassword(rawPassword));

        textViewFromEmail.setText(smtpConfiguration.from_email());
        textViewFromBusinessName.setText(smtpConfiguration.from_name());
        txtReplyEmail.setText(smtpConfiguration.reply_to_email());
        txtReplyBusinessName.setText(smtpConfiguration.reply_to_name());
        txtEncriptionType.setText(smtpConfiguration.encryption_type());

        // Both timestamps go through DateTimeHelper, so their display format is decided there, not
        // here.
        txtCreatedAt.setText(DateTimeHelper.formatDateTime(smtpConfiguration.created_at()));
        txtUpdatedAt.setText(DateTimeHelper.formatDateTime(smtpConfiguration.updated_at()));

        }

        if (superAdmin !=  null ){
            //status
            if (superAdmin.global_email_service_enable() == 1){
                globalEmailStatus.setText("Active");
                globalEmailStatus.setTextColor(getResources().getColor(R.color.status_verified));
            }else{
                globalEmailStatus.setText("Inactive");
                globalEmailStatus.setTextColor(getResources().getColor(R.color.red));
            }
        }
    }

    /**
     * Passwords of 10 or fewer characters, or null, become a fixed eight stars, hiding their
     * length. Longer ones keep the first and last five characters and star the rest, so the length
     * is kept. For example, the 12-character "abcdefghijkl" becomes "abcde**hijkl", and an
     * 11-character password gets one star.
     */
    public String maskPassword(String password) {
        if (password == null || password.length() <= 10) return "********";

        String start = password.substring(0, 5);
        String end = password.substring(password.length() - 5);

        StringBuilder maskedMiddle = new StringBuilder();
        for (int i = 0; i  < password.length() - 10;i++)
            maskedMiddle.append("*");

        return start + maskedMiddle.toString() + end;
    }

    private void setupEditListener(View view, TextView textView, String fieldName) {
        // The TextView is captured rather than its text, so the dialog opens with whatever the row
        // shows at tap time, including values changed after a successful edit.
        view.setOnClickListener(v -> openEditDialog(textView, fieldName));
    }

    private void openEditDialog(TextView textView, String fieldName) {
        // The dialog is filled from the displayed text, so the password editor starts from the
        // masked string and the port editor from its decimal text.
        dialog.showEmailDataEditDialog(textView.getText().toString(), fieldName, new PremiumDialog.SaveEmailDialogListener() {
            @Override
            public void onSaveClick(String updateNewData) {
                // Maps the on-screen label to the server's column name; the result goes through
                // the collumName field rather than a local variable.
                switch (fieldName) {
                    case FIELD_EMAIL_GATEWAY_NAME:
                        collumName = "smtp_name";
                        break;

                    case FIELD_SMTP_HOST:
                        collumName = "smtp_host";
                        break;

                    case FIELD_SMTP_PORT:
                        collumName = "smtp_port";
                        break;

                    case FIELD_SMTP_USERNAME:
                        collumName = "smtp_username";
                        break;

                    case FIELD_SMTP_PASSWORD:
                        collumName = "smtp_password";
                        break;

                    case FIELD_REPLY_TO_EMAIL:
                        collumName = "reply_to_email";
                        break;

                    case FIELD_REPLY_TO_BUSINESS_NAME:
                        collumName = "reply_to_name";
                        break;

                    case FIELD_ENCRIPTION_TYPE:
                        collumName = "encryption_type";
                        break;

                    case FIELD_STATUS:
                        collumName = "status";
                        break;

                }

                // Call backend update API here
                updateDataToServer(fieldName,collumName, updateNewData);
            }

            @Override
            public void onCancelClick() {
            }
        });
    }


    /**
     * The change is sent as a column name and value pair with the token. The progress dialog shown
     * here is hidden first in both onSuccess and onError, so it closes whatever the outcome.
     */
    private void updateDataToServer(String fieldName, String columnName, String updateNewData) {
        // Prepare params
        Map<String, String> params = new HashMap<>();
        params.put("columnName", columnName);
        params.put("value", updateNewData);
        params.put("token", sharedPrefManager.getToken());

        // Show progress dialog
        dialog.showProgressDialog("Please wait", false);

        // The endpoint name is passed exactly as written; the server has to recognise this
        // spelling.
        apiManager.connect_to_server("update_smtp_configareations", params, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                dialog.hideProgressDialog();
                if (response != null && !response.isEmpty()) {
                    try {

                        JSONObject jsonResponse = new JSONObject(response);

                        // A missing status counts as 0 and takes the failure branch, and a missing
                        // message falls back to "Unknown error".
                        int status = jsonResponse.optInt("status", 0);
                        String message = jsonResponse.optString("message", "Unknown error");

                        if (status == 1) {

                            // success case

                            // 1️⃣ Update local smtp_config model
                            // The model is unset when the loaded settings had no usable
                            // entry; the server has applied the change either way.
                            if (smtpConfiguration != null) switch (fieldName) {

                                case FIELD_EMAIL_GATEWAY_NAME:
                                    smtpConfiguration.setSmtp_name(updateNewData);
                                    break;

                                case FIELD_SMTP_HOST:
                                    smtpConfiguration.setSmtp_host(updateNewData);
                                    break;

                                case FIELD_SMTP_PORT:
                                    try {
                                        // The server gets the raw text, but locally a non-numeric
                                        // port such as "abc" is stored as 0, which the port row
                                        // then shows.
                                        smtpConfiguration.setSmtp_port(Integer.parseInt(updateNewData));
                                    } catch (Exception e) {
                                        smtpConfiguration.setSmtp_port(0);
                                    }
                                    break;

                                case FIELD_SMTP_USERNAME:
                                    smtpConfiguration.setSmtp_username(updateNewData);
                                    // Set From Email field same as username
                                    smtpConfiguration.setFrom_email(updateNewData);
                                    break;

                                case FIELD_SMTP_PASSWORD:
                                    smtpConfiguration.setSmtp_password(updateNewData);
                                    break;

                                case FIELD_REPLY_TO_EMAIL:
                                    smtpConfiguration.setReply_to_email(updateNewData);
                                    break;

                                case FIELD_REPLY_TO_BUSINESS_NAME:
                                    smtpConfiguration.setReply_to_name(updateNewData);
                                    break;

                                case FIELD_ENCRIPTION_TYPE:
                                    smtpConfiguration.setEncryption_type(updateNewData);
                                    break;

                                case FIELD_STATUS:
                                    smtpConfiguration.setStatus(updateNewData);
                                    break;

                            }
                            // Shows the saved value, and later edit dialogs start from it.
                            updateUI();

                            // 2️⃣ Show success dialog
                            dialog.showSuccessDialog(
                                    "Update Successful",
                                    fieldName,
                                    message,
                                    () -> {
                                    }
                            );

                        } else {
                            // status 0 case
                            dialog.showDialog("Update Failed", message,
                                    getResources().getDrawable(R.drawable.logo),
                                    "OK", null, null, null, null, null);
                        }

                    } catch (Exception e) {
                        // Only an exception from JSON parsing or from the redraw can reach here;
                        // its message is shown as is, and the local model may already hold the new
                        // value.
                        dialog.showDialog("Parsing Error", e.getMessage(),
                                getResources().getDrawable(R.drawable.logo),
                                "OK", null, null, null, null, null);
                    }
                } else {
                    // A null or empty body counts as an error even though the request itself
                    // succeeded, and the local model is left unchanged.
                    dialog.showDialog("Error", "Empty server response",
                            getResources().getDrawable(R.drawable.logo),
                            "OK", null, null, null, null, null);
                }
            }

            @Override
            public void onError(String errorMessage) {
                dialog.hideProgressDialog();
                // Transport or request failures land here; the local model is left as it was, so
                // the screen still shows the old value.
                dialog.showDialog("Update Error", errorMessage != null ? errorMessage : "Unknown error",
                        getResources().getDrawable(R.drawable.logo),
                        "OK", null, null, null, null, null);
            }
        });
    }

}
