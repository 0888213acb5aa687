/*
 * Builds a settings screen as a list of switch rows, and turns each switch change into a stored
 * preference, a permission prompt, a system settings screen or a server call. loadSettings fills
 * settingsList from SharedPrefManager values and from this activity's own flags. The adapter
 * listener in initView then routes each toggle by the row id that loadSettings gave it. Server
 * calls go through ApiManager with the stored session token; on status 1 they update the matching
 * flag or preference, so the next swipe refresh rebuilds that row in the accepted state. Biometric
 * changes take three steps: fetch a server token, run the device-side enroll or disable manager
 * with it, then send the token that step returns to the server.
 */
package com.zalvonia.amarrechargesuperadmin;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.zalvonia.amarrechargesuperadmin.adapter.SettingsAdapter;
import com.zalvonia.amarrechargesuperadmin.api.ApiManager;
import com.zalvonia.amarrechargesuperadmin.api.ApiRequest;
import com.zalvonia.amarrechargesuperadmin.app.PremiumDialog;
import com.zalvonia.amarrechargesuperadmin.biometric.BiometricDisableManager;
import com.zalvonia.amarrechargesuperadmin.biometric.BiometricEnrollManager;
import com.zalvonia.amarrechargesuperadmin.biometric.BiometricServerTokenManager;
import com.zalvonia.amarrechargesuperadmin.helpers.AppSession;
import com.zalvonia.amarrechargesuperadmin.helpers.SharedPrefManager;
import com.zalvonia.amarrechargesuperadmin.models.SettingsModel;
import com.zalvonia.amarrechargesuperadmin.models.SuperAdmin;
import com.zalvonia.amarrechargesuperadmin.models.SuperAdminDeviceLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds the row list plus the state flags that loadSettings reads. onCreate must create the
 * managers and set the flags before initView and loadSettings run, because both read them.
 */
public class SettingsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The adapter is given this same list instance. loadSettings only appends to it, so
     * refreshSettings clears it first; calling loadSettings without a clear would show every row
     * twice.
     */
    private List<SettingsModel> settingsList;
    private MaterialToolbar materialToolbar;
    private SharedPrefManager sharedPrefManager;
    private SettingsAdapter adapter;

    private ActivityResultLauncher<String> requestPermissionLauncher;
    private BiometricEnrollManager enrollManager;
    private BiometricDisableManager biometricDisableManager;
    private ApiManager apiManager;
    private PremiumDialog dialog;
    private BiometricServerTokenManager fingerprintTokenManager;
    private SuperAdmin superAdmin;
    /**
     * deviceLogActive comes from the session device log's status text. The two global flags hold
     * the last state the server accepted, stored as booleans from its 1 or 0 values.
     */
    private boolean deviceLogActive, globalSmsSettings, globalEmailSettings;
    /**
     * These hold the state the user just asked for, before the server answers. handelSMSService
     * and handelEmailService read them to pick 1 or 0 for the request.
     */
    private boolean changeGlobalSmsSettings, changeGlobalEmailSettings;
    private  SuperAdminDeviceLog superAdminDeviceLog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        sharedPrefManager = SharedPrefManager.getInstance(this);
        enrollManager = new BiometricEnrollManager(this);
        biometricDisableManager = new BiometricDisableManager(this);
        apiManager = new ApiManager(this);
        dialog = new PremiumDialog(this);
        fingerprintTokenManager = new BiometricServerTokenManager(this, apiManager, dialog, sharedPrefManager);
        // Both session objects are dereferenced right away with no null check, so the session must
        // already hold a super admin and a device log when this screen opens.
        superAdmin = AppSession.getInstance().getSuperAdmin();
        superAdminDeviceLog = AppSession.getInstance().superAdminDeviceLog();
        // The compare ignores case, so "ACTIVE" or "active" gives true, while any other text,
        // including empty, gives false; the constant comes first, so a null status also gives
        // false.
        deviceLogActive =  "Active".equalsIgnoreCase(superAdminDeviceLog.device_status());
        // globalSmsSettings and globalEmailSettings start from the session values and follow
        // each toggle the server accepts, so a swipe refresh rebuilds these rows in that state.
        globalSmsSettings = superAdmin.global_sms_status() == 1;
        globalEmailSettings = superAdmin.global_email_service_enable() == 1;
        // Registered during onCreate, as the activity result API requires. The callback stores the
        // answer, shows a Toast and redraws the list. adapter is still null at this point, but a
        // launch only comes from a switch in the list, which exists only after initView.
        requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    sharedPrefManager.setNotificationState(isGranted);
                    if (isGranted) Toast.makeText(this, "Notifications Enabled", Toast.LENGTH_SHORT).show();
                    else Toast.makeText(this, "Notifications Disabled", Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                });

        // On Android 13 and later the stored notification state is synced to the real
        // POST_NOTIFICATIONS grant every time the screen opens. Earlier versions have no runtime
        // notification permission, so true is stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean granted = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            sharedPrefManager.setNotificationState(granted);
        } else {
            sharedPrefManager.setNotificationState(true);
        }

        initView();
        loadSettings();
    }

    private void initView() {
        materialToolbar = findViewById(R.id.materialToolbar);
        materialToolbar.setNavigationOnClickListener(v -> onBackPressed());

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.recyclerViewSettings);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        settingsList = new ArrayList<>();
        // Each toggle is matched against the row ids set in loadSettings. The Language and Theme
        // rows (2370 and 2373) have no branch here, so toggling them does nothing.
        adapter = new SettingsAdapter(this, settingsList, (model, isChecked) -> {
            if (model.id() == 2363) {
                if (isChecked) biometricEnrollEnable();
                else biometricEnrollDisable();
            } else if (model.id() == 2364) {
                // Turning notifications on stores true directly when the permission is already
                // held. Otherwise the system prompt is shown, and the launcher callback stores
                // whatever the user answers.
                if (isChecked) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                            sharedPrefManager.setNotificationState(true);
                        } else {
                            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                        }
                    } else {
                        sharedPrefManager.setNotificationState(true);
                    }
                } else {
                    // Turning notifications off does not change the stored state here. It opens
                    // the app's notification page in system settings so the user can switch them
                    // off there.
                    openNotificationSettings();
                }
            } else if (model.id() == 2365) {
                // Only switching this row on sends a reset to the server. Switching it off shows a
                // Toast and sends nothing.
                if (isChecked) resetLogDevice();
                else Toast.makeText(this, "Device has Normal Mode", Toast.LENGTH_SHORT).show();

            } else if (model.id() == 2366) {
                if (isChecked) {
                    // The requested value goes into a field before the call, so that
                    // handelSMSService can turn it into 1 or 0.
                    changeGlobalSmsSettings = true;
                    handelSMSService();
                } else {
                    changeGlobalSmsSettings = false;
                    handelSMSService();
                }
            } else if (model.id() == 2367) {
                if (isChecked) {
                    changeGlobalEmailSettings = true;
                    handelEmailService();
                } else {
                    changeGlobalEmailSettings = false;
                    handelEmailService();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        setupSwipeRefresh();
    }
    /**
     * Maps the requested email state to the server's numeric form: true sends email_status "1",
     * and false sends "0".
     */
    private void handelEmailService() {
        if(changeGlobalEmailSettings){
            updateServerForEmailSettings(1);
        }else{
            updateServerForEmailSettings(0);
        }
    }
    /**
     * Posts the token and the new status to update_global_email_status. Only a JSON reply with
     * status 1 changes globalEmailSettings. A reply with no status reads as 0 and is shown as a
     * failure. A reply that is not JSON shows the parser's exception message.
     */
    private void updateServerForEmailSettings(int email_status){
        Map<String, String> params = new HashMap<>();
        params.put("token", sharedPrefManager.getToken());
        params.put("email_status", String.valueOf(email_status) );

        apiManager.connect_to_server("update_global_email_status", params, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.optInt("status", 0);
                    String message = jsonObject.optString("message");

                    if (status == 1) {
                        // email_status is captured from the enclosing call. So this records the
                        // value that was sent, even if the switch has been moved again since.
                        globalEmailSettings = email_status == 1;
                        dialog.showDialog("Email Status Successful", message, getResources().getDrawable(R.drawable.logo),
                                "Okey", v -> {
                                }, null, null, null, null);

                    } else {
                        dialog.showDialog("Email Status Failed", message, getResources().getDrawable(R.drawable.logo),
                                "Okey", null, null, null, null, null);
                    }
                } catch (Exception e) {

                    dialog.showDialog("Parsing Error", e.getMessage(), getResources().getDrawable(R.drawable.logo),
                            "Okey", null, null, null, null, null);
                }
            }

            @Override
            public void onError(String error) {


                dialog.showDialog("Email Status Failed", error, getResources().getDrawable(R.drawable.logo),
                        "Okey", null, null, null, null, null);
            }
        });
    }

    /**
     * Maps the requested SMS state to 1 or 0 in the same way as the email path.
     */
    private void handelSMSService() {
        if(changeGlobalSmsSettings){
            updateServerForSMSSettings(1);
        }else{
            updateServerForSMSSettings(0);
        }
    }
    /**
     * Posts the token and status to update_global_sms_status. globalSmsSettings changes only when
     * the reply's status is 1; any other status, a network error or a parse error leaves it as it
     * was.
     */
    private void updateServerForSMSSettings(int sms_status){
        Map<String, String> params = new HashMap<>();
        params.put("token", sharedPrefManager.getToken());
        params.put("sms_status", String.valueOf(sms_status) );

        apiManager.connect_to_server("update_global_sms_status", params, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.optInt("status", 0);
                    String message = jsonObject.optString("message");

                    if (status == 1) {
                        globalSmsSettings = sms_status == 1;
                        dialog.showDialog("SMS Status Successful", message, getResources().getDrawable(R.drawable.logo),
                        "Okey", v -> {
                        }, null, null, null, null);

                    } else {
                        dialog.showDialog("SMS Status Failed", message, getResources().getDrawable(R.drawable.logo),
                                "Okey", null, null, null, null, null);
                    }
                } catch (Exception e) {

                    dialog.showDialog("Parsing Error", e.getMessage(), getResources().getDrawable(R.drawable.logo),
                            "Okey", null, null, null, null, null);
                }
            }

            @Override
            public void onError(String error) {


                dialog.showDialog("SMS Status Failed", error, getResources().getDrawable(R.drawable.logo),
                        "Okey", null, null, null, null, null);
            }
        });
    }

    /**
     * Sends only the session token to reset_super_admin_device. The flag is cleared only on status
     * 1, so a failed reset keeps the row's state on the next rebuild.
     */
    private void resetLogDevice() {
        Map<String, String> params = new HashMap<>();
        params.put("token", sharedPrefManager.getToken());

        apiManager.connect_to_server("reset_super_admin_device", params, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.optInt("status", 0);
                    String message = jsonObject.optString("message");

                    if (status == 1) {
                        // The reset device shows as unlocked when the rows are rebuilt.
                        deviceLogActive = false;
                        dialog.showDialog("Device Reset Successful", message, getResources().getDrawable(R.drawable.logo),
                                "Okey", v -> {
                                }, null, null, null, null);

                    } else {
                        dialog.showDialog("Device Reset Failed", message, getResources().getDrawable(R.drawable.logo),
                                "Okey", null, null, null, null, null);
                    }
                } catch (Exception e) {

                    dialog.showDialog("Parsing Error", e.getMessage(), getResources().getDrawable(R.drawable.logo),
                            "Okey", null, null, null, null, null);
                }
            }

            @Override
            public void onError(String error) {
                dialog.showDialog("Device Reset Failed", error, getResources().getDrawable(R.drawable.logo),
                        "Okey", null, null, null, null, null);
            }
        });
    }

    /**
     * Fetches a server token, hands it to BiometricDisableManager, and passes the revoke token
     * that comes back to sendBiometricDisableToServer. A null or empty server token stops the
     * chain with a Toast before any device step. A failure at either stage shows its error and
     * sends nothing to the server.
     */
    private void biometricEnrollDisable() {
        fingerprintTokenManager.getFingerprintTokenFromServer(new BiometricServerTokenManager.BiometricServerTokenCallback() {
            @Override
            public void onSuccess(String biometricServerToken, String fingerPrintToken) {
                if (biometricServerToken == null || biometricServerToken.isEmpty()) {
                    Toast.makeText(SettingsActivity.this, "Biometric Server Token is empty", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Disable biometric with challenge token
                biometricDisableManager.disableBiometric(biometricServerToken, new BiometricDisableManager.BiometricDisableCallback() {
                    @Override
                    public void onSuccess(String revokeToken) {
                        sendBiometricDisableToServer(revokeToken);
                    }

                    @Override
                    public void onError(String error) {
                        Toast.makeText(SettingsActivity.this, error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onError(String error) {
                Log.e("BiometricServerTokenManager", "Failed to get challenge: " + error);
                Toast.makeText(SettingsActivity.this, "Failed to get challenge: " + error, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Fetches a server token, hands it to BiometricEnrollManager, and sends the token the enroll
     * step returns to the server. The second token from the fetch is not used. A null or empty
     * server token stops the chain before any prompt.
     */
    private void biometricEnrollEnable() {
        // Step 1: Get challenge token from server
        fingerprintTokenManager.getFingerprintTokenFromServer(new BiometricServerTokenManager.BiometricServerTokenCallback() {
            @Override
            public void onSuccess(String biometricServerToken, String fingerPrintToken) {
                if (biometricServerToken == null || biometricServerToken.isEmpty()) {
                    Toast.makeText(SettingsActivity.this, "Biometric Server Token is empty", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Enroll biometric with challenge token
                enrollManager.enrollBiometric(biometricServerToken, new BiometricEnrollManager.BiometricCallback() {
                    @Override
                    public void onSuccess(String biometricServerToken) {
                        // The callback's parameter shadows the outer biometricServerToken. So the
                        // token sent here is the one produced by the enroll step, not the one
                        // fetched from the server.
                        sendBiometricEnrollmentToServer(biometricServerToken);
                    }

                    @Override
                    public void onError(String error) {
                        Toast.makeText(SettingsActivity.this, error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onError(String error) {
                Log.e("BiometricServerTokenManager", "Failed to get challenge: " + error);
                Toast.makeText(SettingsActivity.this, "Failed to get challenge: " + error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The progress dialog opens before the null check, so the early return and both callbacks each
     * close it. Server status 1 stores biometric login as off. Any other status, or a network
     * error, stores it as on again, so after a failed disable the row rebuilds as enabled. A parse
     * error closes the dialog but leaves the preference unchanged.
     */
    private void sendBiometricDisableToServer(String biometricServerToken) {
        dialog.showProgressDialog("Please wait", false);
        if (biometricServerToken == null) {
            dialog.hideProgressDialog();
            Toast.makeText(this, "Biometric Enrollment data missing", Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", sharedPrefManager.getToken());
        params.put("biometricServerToken", biometricServerToken);
        apiManager.connect_to_server("disable_biometric_authenticate", params, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                dialog.hideProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.optInt("status", 0);
                    String message = jsonObject.optString("message");

                    if (status == 1) {
                        sharedPrefManager.setBiometricLogin(false);
                        dialog.showDialog("Biometric Auth Disabled", message, getResources().getDrawable(R.drawable.logo),
                                "Okey", v -> {
                                }, null, null, null, null);
                    } else {
                        sharedPrefManager.setBiometricLogin(true);
                        dialog.showDialog("Biometric Auth Failed", message, getResources().getDrawable(R.drawable.logo),
                                "Okey", null, null, null, null, null);
                    }
                } catch (Exception e) {
                    // On a parse error, only the exception message is shown; the stored biometric
                    // state is not touched.
                    Toast.makeText(SettingsActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                dialog.hideProgressDialog();
                sharedPrefManager.setBiometricLogin(true);

                Toast.makeText(SettingsActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * This is the enable path, laid out like sendBiometricDisableToServer. Status 1 stores
     * biometric login as on. Any other status, or a network error, stores it as off, so the row
     * rebuilds as unchecked after a failed enrollment.
     */
    private void sendBiometricEnrollmentToServer(String biometricServerToken) {
        dialog.showProgressDialog("Please wait", false);
        if (biometricServerToken == null) {
            dialog.hideProgressDialog();
            Toast.makeText(this, "Biometric Enrollment data missing", Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", sharedPrefManager.getToken());
        params.put("biometricServerToken", biometricServerToken);
        apiManager.connect_to_server("enable_biometric_authenticate", params, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                dialog.hideProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.optInt("status", 0);
                    String message = jsonObject.optString("message");

                    if (status == 1) {
                        sharedPrefManager.setBiometricLogin(true);
                        dialog.showDialog("Biometric Auth Enabled", message, getResources().getDrawable(R.drawable.logo),
                                "Okey", v -> {
                                }, null, null, null, null);
                    } else {
                        sharedPrefManager.setBiometricLogin(false);
                        dialog.showDialog("Biometric Auth Failed", message, getResources().getDrawable(R.drawable.logo),
                                "Okey", null, null, null, null, null);
                    }
                } catch (Exception e) {
                    Toast.makeText(SettingsActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                dialog.hideProgressDialog();
                // A network error counts as a failed enrollment, so the preference is forced to
                // off.
                sharedPrefManager.setBiometricLogin(false);
                Toast.makeText(SettingsActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Sets the three spinner colours and makes a pull on the list call refreshSettings.
     */
    private void setupSwipeRefresh() {
        swipeRefreshLayout.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorSecondary,
                R.color.status_verified
        );
        swipeRefreshLayout.setOnRefreshListener(this::refreshSettings);
    }

    /**
     * Shows the spinner, then after a fixed 1000 ms delay clears and rebuilds the rows. The
     * rebuild uses the current flags and preferences; nothing is fetched from the server, so any
     * change the server accepted earlier appears through the fields the callbacks updated.
     */
    private void refreshSettings() {
        swipeRefreshLayout.setRefreshing(true);
        // The no-argument Handler binds to the looper of the calling thread. The refresh listener
        // runs on the main thread, so the list and the adapter are changed on the UI thread.
        new android.os.Handler().postDelayed(() -> {
            settingsList.clear();
            loadSettings();
            swipeRefreshLayout.setRefreshing(false);
        }, 1000);
    }

    /**
     * Appends seven rows in a fixed order, then redraws. The ids here are the ones the initView
     * listener matches on, so changing an id needs the same change there. The last argument of
     * each row is its checked state.
     */
    private void loadSettings() {
        // Biometric and notification rows read their state from SharedPrefManager. The biometric
        // and notification paths above write those values, so a refresh shows their latest result.
        settingsList.add(new SettingsModel(2363, "Biometric Login", "Enable fingerprint authentication to log in quickly and securely without entering your PIN each time.", R.drawable.fingerprint_24px, true, sharedPrefManager.getBiometricLogin()));
        settingsList.add(new SettingsModel(2364, "Notifications", "Get instant notifications about transactions, updates, and important account activity directly on your device.", R.drawable.notifications_active_24px, true, sharedPrefManager.getNotificationState()));
        // This row is checked when deviceLogActive is false, the opposite of the other rows, which show
        // their flag as is.
        settingsList.add(new SettingsModel(2365, "Device Activity Lock", "Monitor your registered devices and view login activity, device information, and access history for ensure account security.", R.drawable.mobile_wrench_24px, true, !deviceLogActive));
        settingsList.add(new SettingsModel(2366, "Global SMS Configuration", "Manage the system-wide SMS service including provider settings, activation status, and message delivery configuration.", R.drawable.sms_settings, true, globalSmsSettings));
        settingsList.add(new SettingsModel(2367, "Global Email Configuration", "Configure the global email service for sending notifications, alerts, and system messages across the platform.", R.drawable.email_settings, true, globalEmailSettings));

        // Language and Theme rows are always created checked. The listener ignores them.
        settingsList.add(new SettingsModel(2370, "Language", "Customize your preferred language to enhance your app experience and accessibility.", R.drawable.language_24px, true, true));
        settingsList.add(new SettingsModel(2373, "Theme", "Personalize the app appearance by choosing between light, dark, or system default themes.", R.drawable.theme, true, true));
        adapter.notifyDataSetChanged();
    }

    /**
     * On Android 8.0 and later, this opens the app's own notification page, addressed by package
     * name. Earlier versions fall back to the general app details page, addressed by a package:
     * URI built from the same package name.
     */
    public void openNotificationSettings() {
        Intent intent = new Intent();

        // For Android 8.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else {
            // For older versions
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
        }

        startActivity(intent);
    }
}
