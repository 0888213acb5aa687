/*
 * Shows a fingerprint prompt that confirms turning biometric login off, and on success returns the
 * server token it was given, unchanged. The prompt is hosted by the Context held from
 * construction, which must be a FragmentActivity. Results reach the callback on that context's
 * main thread. The prompt checks only the finger; it never reads or alters the token.
 */
package com.zalvonia.amarrechargesuperadmin.biometric;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.Executor;

public class BiometricDisableManager {

    private final Context context;

    public interface BiometricDisableCallback {
        void onSuccess(String biometricServerToken);
        void onError(String errorMessage);
    }

    public BiometricDisableManager(Context context) {
        this.context = context;
    }

    public void disableBiometric(String biometricServerToken, BiometricDisableCallback callback) {
        try {
            // BiometricPrompt needs a FragmentActivity to host its dialog, so any other Context
            // fails here before any UI is built.
            if (!(context instanceof FragmentActivity)) {
                callback.onError("Context must be FragmentActivity or AppCompatActivity");
                return;
            }

            // The main executor runs every result callback on the UI thread, so callers may update
            // views directly.
            Executor executor = ContextCompat.getMainExecutor(context);
            BiometricPrompt biometricPrompt = new BiometricPrompt(
                    (FragmentActivity) context,
                    executor,
                    new BiometricPrompt.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                            callback.onSuccess(biometricServerToken);
                        }

                        @Override
                        public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                            callback.onError(errString.toString());
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            // This runs for each unrecognised finger while the prompt stays open,
                            // so a caller may get this error and then a later onSuccess.
                            callback.onError("Authentication failed");
                        }
                    });

            BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle("Biometric Authenticate")
                    .setSubtitle("Authentication disable using your fingerprint")
                    .setDescription("Place your finger on the sensor")
                    .setNegativeButtonText("Cancel")
                    .build();

            biometricPrompt.authenticate(promptInfo);
        } catch (Exception e) {
            e.printStackTrace();
            // Errors from building the prompt or from authenticate land here; getMessage() can be
            // null, so onError may receive null.
            callback.onError(e.getMessage());
        }
    }
}
