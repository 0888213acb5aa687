/*
 * Does for an email address what PhoneVerificationManager does for a phone: start opens
 * OtpVerificationActivity through the caller's launcher with the email type and the address as
 * extras, and the caller later hands the launcher's result code to handleResult.
 */
package com.zalvonia.amarrechargesuperadmin.otp_manager;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import com.zalvonia.amarrechargesuperadmin.callback.VerificationCallback;

/**
 * Starts the OTP screen for an email address and turns its result code into a VerificationCallback
 * call.
 */
public class EmailVerificationManager {
    public static void start(Activity activity, ActivityResultLauncher<Intent> launcher, String email) {
        // An explicit intent to the OTP screen; the email type extra makes that screen send to the
        // address and keep the email token apart from the phone one.
        Intent intent = new Intent(activity, OtpVerificationActivity.class);
        intent.putExtra(OtpVerificationActivity.EXTRA_OTP_TYPE, OtpVerificationActivity.TYPE_EMAIL);
        intent.putExtra(OtpVerificationActivity.EXTRA_TARGET, email);
        launcher.launch(intent);
    }

    /** The OTP screen reports the same way for both channels. */
    public static void handleResult(int resultCode, VerificationCallback callback) {
        PhoneVerificationManager.handleResult(resultCode, callback);
    }
}
