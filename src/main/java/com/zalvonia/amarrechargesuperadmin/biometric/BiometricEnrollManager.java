/*
 * Runs a fingerprint prompt that confirms turning biometric login on, and on success passes the
 * caller's server token straight back. The context must be a FragmentActivity. The prompt's result
 * callbacks run on its main thread, and failures are reported as plain messages through the same
 * callback. Nothing here stores the token or changes it.
 */
package com.zalvonia.amarrechargesuperadmin.biometric;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.Executor;

public class BiometricEnrollManager {

    private final Context context;

    public interface BiometricCallback {
        void onSuccess(String biometricServerToken);
        void onError(String errorMessage);
    }

    public BiometricEnrollManager(Context context) {
        this.context = context;
    }

    public void enrollBiometric(String biometricServerToken, BiometricCallback callback) {
        try {
            // The check runs before any prompt is created, so a wrong context reports an error
            // without showing UI.
            if (!(context instanceof FragmentActivity)) {
                callback.onError("Context must be FragmentActivity or AppCompatActivity");
                return;
            }

            Executor executor = ContextCompat.getMainExecutor(context);

            BiometricPrompt biometricPrompt = new BiometricPrompt(
                    (FragmentActivity) context,
                    executor,
                    new BiometricPrompt.AuthenticationCallback() {

                        @Override
                        public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                            // Success carries no data from the prompt itself; the token returned
                            // is the argument captured at call time.
                            callback.onSuccess(biometricServerToken);
                        }

                        @Override
                        public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                            callback.onError(errString.toString());
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            // This can fire several times in one prompt, once per rejected finger,
                            // before a final success or error.
                            callback.onError("Authentication failed");
                        }
                    });

            BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle("Biometric Authenticate")
                    .setSubtitle("Authentication enable using your fingerprint")
                    .setDescription("Place your finger on the sensor")
                    .setNegativeButtonText("Cancel")
                    .build();

            biometricPrompt.authenticate(promptInfo);
        } catch (Exception e) {
            e.printStackTrace();
            // The message may be null when the exception has none.
            callback.onError(e.getMessage());
        }
    }
}
