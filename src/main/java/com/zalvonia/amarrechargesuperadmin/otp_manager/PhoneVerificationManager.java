/*
 * Launches the OTP screen for a phone number and maps its result codes for both channels, since
 * EmailVerificationManager reuses handleResult: RESULT_OK goes to onVerified, RESULT_CANCELED
 * (back) to onCancelled, and any other code, RESULT_FAILED included, to onFailed.
 */
package com.zalvonia.amarrechargesuperadmin.otp_manager;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import com.zalvonia.amarrechargesuperadmin.callback.VerificationCallback;

/**
 * Starts the OTP screen for a phone number and turns its result code into a VerificationCallback
 * call.
 */
public class PhoneVerificationManager {
    /**
     * Set by OtpVerificationActivity (phone or email) when it finishes with RESULT_FAILED, because handleResult
     * only receives the result code.
     */
    static String lastFailureMessage;

    public static void start(Activity activity, ActivityResultLauncher<Intent> launcher, String phone) {
        Intent intent = new Intent(activity, OtpVerificationActivity.class);
        intent.putExtra(OtpVerificationActivity.EXTRA_OTP_TYPE, OtpVerificationActivity.TYPE_PHONE);
        intent.putExtra(OtpVerificationActivity.EXTRA_TARGET, phone);
        launcher.launch(intent);
    }

    public static void handleResult(int resultCode, VerificationCallback callback) {
        if (resultCode == Activity.RESULT_OK) {
            callback.onVerified();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancelled();
        } else {
            // Uses a fixed text when no failure message has been set; the field is not reset here,
            // so it keeps the last value stored.
            callback.onFailed(lastFailureMessage != null ? lastFailureMessage : "Verification failed");
        }
    }
}
