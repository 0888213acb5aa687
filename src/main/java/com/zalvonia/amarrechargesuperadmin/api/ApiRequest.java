/*
 * Sends form-encoded POST requests through its own Volley queue to BASE_URL with a type appended,
 * and reports each result through the two-method ApiCallback. On success the body string is
 * delivered unchanged. Any Volley failure is sorted by handleVolleyError into a short message,
 * logged, and passed to onError. Volley delivers these callbacks on the main thread by default.
 */
package com.zalvonia.amarrechargesuperadmin.api;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class ApiRequest {
    private final Context context;
    private final RequestQueue requestQueue;

    private static final String BASE_URL =
            System.getProperty("amar.base_url", "https://backend.example/Amar_Recharge_Admin/index.php?type=");

    /**
     * For each posted request, Volley calls exactly one of these two methods.
     */
    public interface ApiCallback {
        void onSuccess(String response);
        void onError(String errorMessage);
    }

    public ApiRequest(Context context) {
        this.context = context.getApplicationContext();
        this.requestQueue = Volley.newRequestQueue(this.context);
    }

    // Post Request

    public void post(String type,
                     Map<String, String> params,
                     ApiCallback callback) {

        String encodedType = Uri.encode(type);
        String finalUrl = BASE_URL + encodedType;

        StringRequest stringRequest =
                new StringRequest(
                        Request.Method.POST,
                        finalUrl,
                        response -> callback.onSuccess(response),
                        error -> handleVolleyError(error, callback)
                ) {

                    @Override
                    protected Map<String, String> getParams() {
                        // A null map is sent as an empty form body instead of failing.
                        return params != null ? params : new HashMap<>();
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/x-www-form-urlencoded; charset=UTF-8";
                    }

                    @Override
                    public Map<String, String> getHeaders() {
                        // No extra headers are added; the content type comes from
                        // getBodyContentType.
                        return new HashMap<>();
                    }
                };

        // With one retry, a timed-out post is sent again, so the server may receive it twice. The
        // default backoff doubles the timeout to 40 seconds for the second attempt, so the
        // worst-case wait is about 60 seconds.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        20000, // 20 seconds timeout
                        1,     // retry count
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
        );

        requestQueue.add(stringRequest);
    }


    private void handleVolleyError(VolleyError error,
                                   ApiCallback callback) {

        String message;

        // Order matters here: NoConnectionError extends NetworkError, so it must be tested first
        // or it would be reported as a generic network error.
        if (error instanceof TimeoutError) {
            message = "Request timed out";
        } else if (error instanceof NoConnectionError) {
            message = "No internet connection";
        } else if (error instanceof ServerError) {
            message = "Server error";
        } else if (error instanceof NetworkError) {
            message = "Network error";
        } else if (error instanceof AuthFailureError) {
            message = "Authentication failed";
        } else {
            // Any other error type, such as a ParseError, ends up here.
            message = "Unknown error";
        }

        // The full error goes only to the log; the caller receives just the short message.
        Log.e("VolleyError", message + " -> " + error.toString());
        callback.onError(message);
    }
}
