/*
 * Routes the app's server calls to BASE_URL, with the caller's type appended as the URL-encoded
 * final query value. Form posts go through one ApiRequest and end in the caller's ApiCallback.
 * createUser, connect_to_server and loginUser forward results unchanged, while loadAppData and
 * sendOtp first require the body to parse as a JSON object. upload_apk instead builds its own
 * multipart request on this class's separate Volley queue to send a file.
 */
package com.zalvonia.amarrechargesuperadmin.api;

import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiManager {
    private final Context context;
    private final ApiRequest apiRequest;
    private final RequestQueue requestQueue;

    /**
     * Uses the amar.base_url system property when set, else the built-in default, and is fixed
     * once the class loads; the type is appended straight after it.
     */
    private static final String BASE_URL =
            System.getProperty("amar.base_url", "https://backend.example/Amar_Recharge_Admin/index.php?type=");
    public ApiManager(Context context) {
        // Holding the application context keeps this manager from retaining an Activity.
        this.context = context.getApplicationContext();
        this.apiRequest = new ApiRequest(this.context);
        this.requestQueue = Volley.newRequestQueue(this.context);
    }

    public void upload_apk(
            String type,
            Map<String, String> params,
            File apkFile,
            ApiRequest.ApiCallback callback
    ) {
        // Encoding keeps spaces or & in the type from breaking the query; for example, "a b"
        // becomes "a%20b".
        String encodedType = Uri.encode(type);
        String finalUrl = BASE_URL + encodedType;

        VolleyMultipartRequest multipartRequest =
                new VolleyMultipartRequest(
                        Request.Method.POST,
                        finalUrl,
                        response -> callback.onSuccess(new String(response.data)),
                        error -> callback.onError(error.getMessage())
                ) {

                    @Override
                    protected Map<String, String> getParams() {
                        // A null params map sends the upload with no form fields.
                        return params != null ? params : new HashMap<>();
                    }

                    @Override
                    protected Map<String, File> getFiles() {
                        Map<String, File> files = new HashMap<>();
                        // The single file part is always named apkFile.
                        files.put("apkFile", apkFile);
                        return files;
                    }
                };

        // The upload gets a 60-second timeout and zero retries, so a slow upload is not sent a
        // second time.
        multipartRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        60000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
        );

        requestQueue.add(multipartRequest);
    }


    // ================= CREATE USER =================
    public void createUser(String type,
                           Map<String, String> params,
                           ApiRequest.ApiCallback callback) {

        // The wrapper only forwards both outcomes unchanged to the caller's callback.
        apiRequest.post(
                type,
                params,
                new ApiRequest.ApiCallback() {
                    @Override
                    public void onSuccess(String response) {
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        callback.onError(errorMessage);
                    }
                }
        );
    }

    public void connect_to_server(String type,
                                  Map<String, String> params,
                                  ApiRequest.ApiCallback callback) {

        // Same pass-through as createUser; only the type and params the caller supplies differ.
        apiRequest.post(
                type,
                params,
                new ApiRequest.ApiCallback() {
                    @Override
                    public void onSuccess(String response) {
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        callback.onError(errorMessage);
                    }
                }
        );
    }

    public void loginUser(String type,
                          Map<String, String> params,
                          ApiRequest.ApiCallback callback) {

        apiRequest.post(
                type,
                params,
                new ApiRequest.ApiCallback() {
                    @Override
                    public void onSuccess(String response) {
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        callback.onError(errorMessage);
                    }
                }
        );
    }

    public void loadAppData(String type,
                               Map<String, String> params,
                               ApiRequest.ApiCallback callback) {

        apiRequest.post(
                type,
                params,
                new ApiRequest.ApiCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // Whitespace around the body is trimmed. A body that is not a JSON
                            // object, such as an array or an HTML page, goes to onError. On
                            // success the object is re-serialized, so its spacing may differ from
                            // what the server sent.
                            JSONObject obj = new JSONObject(response.trim());
                            callback.onSuccess(obj.toString());
                        } catch (JSONException e) {
                            // Parse failures reach the caller through onError, with the parser's
                            // message appended.
                            callback.onError("Response parsing error: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        callback.onError(errorMessage);
                    }
                }
        );
    }

    public void sendOtp(String type,
                               Map<String, String> params,
                               ApiRequest.ApiCallback callback) {

        apiRequest.post(
                type,
                params,
                new ApiRequest.ApiCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // Same check as loadAppData: only a JSON object body counts as
                            // success.
                            JSONObject obj = new JSONObject(response.trim());
                            callback.onSuccess(obj.toString());
                        } catch (JSONException e) {
                            callback.onError("Response parsing error: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        callback.onError(errorMessage);
                    }
                }
        );
    }

}
