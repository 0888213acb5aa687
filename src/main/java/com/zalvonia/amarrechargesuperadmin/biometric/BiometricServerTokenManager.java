/*
 * Fetches the biometric server token and the fingerprint token from the server for the logged-in
 * session. A progress dialog covers the request. The saved session token is sent to the
 * "getBiometricServerToken" call, and the JSON reply is parsed into two strings for the callback.
 * Every outcome, success, server refusal, bad JSON or transport error, hides the dialog and
 * reaches the callback exactly once per response.
 */
package com.zalvonia.amarrechargesuperadmin.biometric;

import android.app.Activity;

import com.zalvonia.amarrechargesuperadmin.api.ApiManager;
import com.zalvonia.amarrechargesuperadmin.api.ApiRequest;
import com.zalvonia.amarrechargesuperadmin.app.PremiumDialog;
import com.zalvonia.amarrechargesuperadmin.helpers.SharedPrefManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BiometricServerTokenManager {

    private Activity activity;
    private ApiManager apiManager;
    private PremiumDialog dialog;
    private SharedPrefManager sharedPrefManager;

    public interface BiometricServerTokenCallback {
        void onSuccess(String biometricServerToken, String fingerPrintToken);
        void onError(String errorMessage);
    }

    public BiometricServerTokenManager(Activity activity, ApiManager apiManager, PremiumDialog dialog, SharedPrefManager sharedPrefManager) {
        this.activity = activity;
        this.apiManager = apiManager;
        this.dialog = dialog;
        this.sharedPrefManager = sharedPrefManager;
    }

    public void getFingerprintTokenFromServer(BiometricServerTokenCallback callback) {
        dialog.showProgressDialog("Please wait", false);

        Map<String, String> map = new HashMap<>();
        // The saved session token is the only request field.
        map.put("token", sharedPrefManager.getToken());
        apiManager.connect_to_server("getBiometricServerToken", map, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // The dialog is hidden before parsing, so a parse failure cannot leave it showing.
                dialog.hideProgressDialog();
                try {
                    JSONObject root = new JSONObject(response);
                    // A missing status reads as 0 and is treated as a refusal; only exactly 1
                    // counts as success.
                    int status = root.optInt("status", 0);
                    if (status == 1) {

                        // getJSONObject throws when "data" is absent or not an object; the catch
                        // below turns that into onError.
                        JSONObject data = root.getJSONObject("data");
                        String biometricServerToken = data.optString("biometricServerToken");
                        // Missing keys give "", which BiometricLoginManager later rejects as a
                        // missing fingerprint token.
                        String fingerPrintToken = data.optString("finger_print_token", "");

                        callback.onSuccess(biometricServerToken, fingerPrintToken);
                    } else {
                        callback.onError("Biometric Server Token not Received");
                    }
                } catch (Exception e) {
                    // Exception messages can be null.
                    callback.onError(e.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                dialog.hideProgressDialog();
                callback.onError(error);
            }
        });
    }
}
