/*
 * Shows the single SMS gateway configuration and lets each of its six values be edited one at a
 * time. Whenever the shared view model emits data, the first entry of the cached settings array is
 * parsed into an SmsModel. That model is stored in the app session and drawn by updateUI, which
 * also reads the global SMS flag from the session's super admin. Each edit card opens a dialog
 * seeded with the text currently shown. On save, the display label is mapped to a server column
 * name and sent with the stored token. When the server replies with status 1, the same label picks
 * which model setter receives the value, and the screen is redrawn.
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
import com.zalvonia.amarrechargesuperadmin.models.SmsModel;
import com.zalvonia.amarrechargesuperadmin.models.SuperAdmin;
import com.zalvonia.amarrechargesuperadmin.utils.AppDataManager;
import com.zalvonia.amarrechargesuperadmin.utils.MainViewModel;
import com.zalvonia.amarrechargesuperadmin.utils.MainViewModelFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsSettings extends AppCompatActivity {

    // Field names
    public static final String FIELD_SMS_GATEWAY_NAME = "SMS Gateway Name";
    /**
     * These labels serve two purposes: they are the titles passed to the edit dialog, and they are
     * the switch keys that pick the server column and the model setter. Changing one text
     * therefore changes both.
     */
    public static final String FIELD_SMS_SENDER_ID = "SMS Sender ID";
    public static final String FIELD_API_URL = "SMS API Url";
    public static final String FIELD_API_KEY = "API Key";
    public static final String FIELD_SMS_TYPE = "SMS Type";
    public static final String FIELD_STATUS = "Status";

    private MaterialToolbar materialToolbar;
    private TextView globalSmsStatus,
            textViewSMSGatewayName,
            textViewSMSSenderID,
            textViewApiUrl,
            textViewApiKey,
            texviewSMSType,
            texviewCreatedAt,
            texviewUpdatedAt,
            smsTopStatus;
    private TextView smsStatus, texviewCopyRight;
    private LinearLayout noSMSConfigLayout, mainContentLayout;
    /**
     * Only initView reads this flag; it shows the main content when true and the empty-state
     * layout when false. Nothing in this class assigns it after its initializer.
     */
    private boolean isSmsConfigurationAvailable = true;
    private PremiumDialog dialog;
    private MainViewModel viewModel;
    private ApiManager apiManager;
    /**
     * Stays null until an array with at least one entry has been parsed. The save path checks for
     * null before applying an edit locally.
     */
    private SmsModel smsModel;
    private SharedPrefManager sharedPrefManager;
    private SuperAdmin superAdmin;

    /**
     * Written by the save callback just before it is passed to updateDataToServer, so it holds the
     * column for the edit in progress.
     */
    private String collumName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_settings);

        // ViewModel
        MainViewModelFactory factory = new MainViewModelFactory(this);
        // The factory receives this activity, and the provider returns the same MainViewModel for
        // this screen across configuration changes.
        viewModel = new ViewModelProvider(this, factory).get(MainViewModel.class);

        // Manager instances
        sharedPrefManager = SharedPrefManager.getInstance(this);
        dialog = new PremiumDialog(this);
        apiManager = new ApiManager(this);

        // UI Init
        initView();

        // LIVE DATA LOADER
        viewModel.getLiveData().observe(this, data -> {
            // Null emissions are ignored. Any other emission only acts as a trigger, because the
            // settings are read from the AppDataManager singleton rather than from the emitted
            // value.
            if (data == null) return;
            loadSMSSettings(AppDataManager.getInstance().getAdmin_sms_settings());
        });

        // EDIT BUTTONS
        setupEditListener(findViewById(R.id.cardSMSGatewayNameEdit), textViewSMSGatewayName, FIELD_SMS_GATEWAY_NAME);
        setupEditListener(findViewById(R.id.cardSMSSenderIdEdit), textViewSMSSenderID, FIELD_SMS_SENDER_ID);
        setupEditListener(findViewById(R.id.cardApiUrlEdit), textViewApiUrl, FIELD_API_URL);
        setupEditListener(findViewById(R.id.cardAPIKeyEdit), textViewApiKey, FIELD_API_KEY);
        setupEditListener(findViewById(R.id.cardSmsTypeEdit), texviewSMSType, FIELD_SMS_TYPE);
        // Status edits start from the Active or Inactive text that updateUI wrote into smsStatus.
        setupEditListener(findViewById(R.id.cardStatusEdit), smsStatus, FIELD_STATUS);
    }

    // ===================== JSON PARSER =====================
    private void loadSMSSettings(JSONArray smsSettingsArray) {
        try {
            // A null or empty array leaves the screen and the session untouched. Only index 0 is
            // read, so any further entries are ignored.
            if (smsSettingsArray == null || smsSettingsArray.length() <= 0) return;

            JSONObject obj = smsSettingsArray.getJSONObject(0);

            // Every field uses an opt getter, which gives 0 or an empty string for a missing key,
            // except created_at. That field uses getString, so a missing key throws JSONException
            // and ends in the toast below.
            smsModel = new SmsModel(
                    obj.optInt("id"),
                    obj.optString("super_admin_id"),
                    obj.optString("provider_name"),
                    obj.optString("api_url"),
                    obj.optString("api_key"),
                    obj.optString("sender_id"),
                    obj.optString("sms_type"),
                    obj.optInt("is_active"),
                    obj.getString("created_at"),
                    obj.optString("updated_at")
            );

            // updateUI reads the model back from the session, so it must be stored before that
            // call.
            AppSession.getInstance().setSmsSettings(smsModel);

            updateUI();

        } catch (JSONException e) {
            Toast.makeText(this, "JSON parse failed", Toast.LENGTH_LONG).show();
        }
    }

    // ===================== VIEW INITIALIZER =====================
    private void initView() {
        materialToolbar = findViewById(R.id.materialToolbar);
        noSMSConfigLayout = findViewById(R.id.noSMSConfigLayout);
        mainContentLayout = findViewById(R.id.mainContentLayout);
        materialToolbar.setNavigationOnClickListener(v -> onBackPressed());

        texviewCopyRight = findViewById(R.id.texviewCopyRight);
        smsTopStatus = findViewById(R.id.smsTopStatus);
        smsStatus = findViewById(R.id.smsStatus);
        globalSmsStatus = findViewById(R.id.globalSmsStatus);

        textViewSMSGatewayName = findViewById(R.id.textViewSMSGatewayName);
        textViewSMSSenderID = findViewById(R.id.textViewSMSSenderID);
        textViewApiUrl = findViewById(R.id.textViewApiUrl);
        textViewApiKey = findViewById(R.id.textViewApiKey);
        texviewSMSType = findViewById(R.id.texviewSMSType);
        texviewCreatedAt = findViewById(R.id.texviewCreatedAt);
        texviewUpdatedAt = findViewById(R.id.texviewUpdatedAt);

        // Reads from sharedPrefManager, so initView has to run after onCreate assigns it.
        texviewCopyRight.setText("© 2026 " + sharedPrefManager.getSuperAdminBusinessName() + ". All rights reserved.");

        if (isSmsConfigurationAvailable) {
            noSMSConfigLayout.setVisibility(View.GONE);
            mainContentLayout.setVisibility(View.VISIBLE);
        } else {
            noSMSConfigLayout.setVisibility(View.VISIBLE);
            mainContentLayout.setVisibility(View.GONE);
        }
    }

    // ===================== UI UPDATE =====================
    private void updateUI() {
        // Both values come from the session rather than from parameters, so the parse path and a
        // successful save can call this alike. If either value is null, its section is skipped.
        smsModel = AppSession.getInstance().getSmsSettings();
        superAdmin = AppSession.getInstance().getSuperAdmin();

        if (smsModel != null) {

            // Any value other than 1 shows Inactive in red, including the 0 that optInt gives for
            // a missing is_active.
            if (smsModel.is_active() == 1) {
                smsTopStatus.setText("Active");
                smsStatus.setText("Active");

                smsTopStatus.setTextColor(getResources().getColor(R.color.status_verified));
                smsStatus.setTextColor(getResources().getColor(R.color.status_verified));

            } else {
                smsTopStatus.setText("Inactive");
                smsStatus.setText("Inactive");

                smsTopStatus.setTextColor(getResources().getColor(R.color.red));
                smsStatus.setTextColor(getResources().getColor(R.color.red));
            }

            textViewSMSGatewayName.setText(smsModel.provider_name());
            textViewSMSSenderID.setText(smsModel.sender_id());
            textViewApiUrl.setText(smsModel.api_url());
            textViewApiKey.setText(smsModel.api_key());
            texviewSMSType.setText(smsModel.sms_type());
            texviewCreatedAt.setText(DateTimeHelper.formatDateTime(smsModel.created_at()));
            texviewUpdatedAt.setText(DateTimeHelper.formatDateTime(smsModel.updated_at()));
        }

        if (superAdmin != null) {
            // This global flag belongs to the super admin, not to the SMS entry. It is only
            // displayed here, and no edit card changes it.
            if (superAdmin.global_sms_status() == 1) {
                globalSmsStatus.setText("Active");
                globalSmsStatus.setTextColor(getResources().getColor(R.color.status_verified));
            } else {
                globalSmsStatus.setText("Inactive");
                globalSmsStatus.setTextColor(getResources().getColor(R.color.red));
            }
        }
    }

    // ===================== EDIT BUTTON =====================
    private void setupEditListener(View btn, TextView txtView, String field) {
        // The TextView itself is captured, not its text, so the dialog is seeded with whatever the
        // view shows at click time.
        btn.setOnClickListener(v -> openEditDialog(txtView, field));
    }

    private void openEditDialog(TextView field, String fieldName) {
        // Cancel does nothing, so no request is sent unless the user saves.
        dialog.showSMSDataEditDialog(field.getText().toString(),
                fieldName,
                new PremiumDialog.SaveSMSDialogListener() {
                    @Override
                    public void onCancelClick() {
                    }

                    @Override
                    public void onSaveClick(String newText) {
                        // Maps the display label to the server column name. For status, the word
                        // Active in any letter case sends 1 and any other text sends 0; for
                        // example, active gives 1 and Disabled gives 0.
                        switch (fieldName) {

                            case FIELD_SMS_GATEWAY_NAME:
                                collumName = "provider_name";
                                break;

                            case FIELD_SMS_SENDER_ID:
                                collumName = "sender_id";
                                break;

                            case FIELD_API_URL:
                                collumName = "api_url";
                                break;

                            case FIELD_API_KEY:
                                collumName = "api_key";
                                break;

                            case FIELD_SMS_TYPE:
                                collumName = "sms_type";
                                break;

                            case FIELD_STATUS:
                                collumName = "is_active";
                                newText = newText.equalsIgnoreCase("Active") ? "1" : "0";
                                break;
                        }
                        updateDataToServer(fieldName, collumName, newText);
                    }
                });
    }

    private void updateDataToServer(String fieldName, String columnName, String updateNewData) {
        // The request body has three keys: the column to change, its new value, and the saved
        // session token.
        Map<String, String> map = new HashMap<>();
        map.put("columnName", columnName);
        map.put("value", updateNewData);
        map.put("token", sharedPrefManager.getToken());

        // Both callbacks hide this progress dialog before showing any result dialog.
        dialog.showProgressDialog("Please wait", false);

        apiManager.connect_to_server("update_sms_configareation", map, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                dialog.hideProgressDialog();

                if (response == null || response.isEmpty()) {
                    dialog.showDialog("Error", "Empty server response",
                            getResources().getDrawable(R.drawable.logo),
                            "OK", null, null, null, null, null);
                    return;
                }

                try {
                    JSONObject json = new JSONObject(response);
                    // A missing status reads as 0 and counts as a failure. The message falls back
                    // to Unknown error when absent.
                    int status = json.optInt("status", 0);
                    String message = json.optString("message", "Unknown error");

                    if (status == 1) {

                        // The model is unset when the loaded settings had no usable entry; the
                        // server has applied the change either way.
                        if (smsModel != null) switch (fieldName) {
                            case FIELD_SMS_GATEWAY_NAME:
                                smsModel.setProvider_name(updateNewData);
                                break;
                            case FIELD_SMS_SENDER_ID:
                                smsModel.setSender_id(updateNewData);
                                break;
                            case FIELD_API_URL:
                                smsModel.setApi_url(updateNewData);
                                break;
                            case FIELD_API_KEY:
                                smsModel.setApi_key(updateNewData);
                                break;
                            case FIELD_SMS_TYPE:
                                smsModel.setSms_type(updateNewData);
                                break;
                            case FIELD_STATUS:
                                // The text parsed here is the 1 or 0 produced by the status case
                                // in openEditDialog.
                                smsModel.setIs_active(Integer.parseInt(updateNewData));
                                break;
                        }
                        // Shows the saved value, and later edit dialogs start from it.
                        updateUI();

                        // The empty callback means closing the success dialog triggers nothing
                        // further.
                        dialog.showSuccessDialog("Update Successful", fieldName, message, () -> {

                        });

                    } else {
                        dialog.showDialog("Update Failed", message,
                                getResources().getDrawable(R.drawable.logo),
                                "OK", null, null, null, null, null);
                    }

                } catch (Exception e) {
                    // Catches anything thrown while parsing the reply or applying the value to the
                    // model, and shows the exception message.
                    dialog.showDialog("Parsing Error", e.getMessage(),
                            getResources().getDrawable(R.drawable.logo),
                            "OK", null, null, null, null, null);
                }
            }

            @Override
            public void onError(String error) {
                dialog.hideProgressDialog();
                // A null error is replaced with Unknown error so the dialog always has text to
                // show.
                dialog.showDialog("Update Error",
                        error == null ? "Unknown error" : error,
                        getResources().getDrawable(R.drawable.logo),
                        "OK", null, null, null, null, null);
            }
        });
    }
}
