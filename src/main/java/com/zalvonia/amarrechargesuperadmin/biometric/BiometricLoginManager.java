/*
 * Gates a biometric login on a fingerprint prompt. It checks that the host is a FragmentActivity
 * and that a fingerprint token is present, then shows the prompt. On success it returns both
 * tokens exactly as given. It has no try block, so exceptions from building or starting the prompt
 * reach the caller instead of onError.
 */
package com.zalvonia.amarrechargesuperadmin.biometric;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.Executor;

public class BiometricLoginManager {

    private final Context context;

    public interface BiometricLoginCallback {
        void onSuccess(String biometricServerToken, String fingerPrintToken);

        void onError(String errorMessage);
    }

    public BiometricLoginManager(Context context) {
        this.context = context;
    }

    public void loginWithBiometric(String biometricServerToken, String fingerPrintToken, BiometricLoginCallback callback) {
        // The prompt needs a FragmentActivity to attach its dialog to.
        if (!(context instanceof FragmentActivity)) {
            callback.onError("Context must be FragmentActivity or AppCompatActivity");
            return;
        }

        // An empty token, such as the "" default that BiometricServerTokenManager yields when the
        // server omits finger_print_token, stops here before any prompt. A null token throws
        // instead.
        if(fingerPrintToken.isEmpty()){
            callback.onError("Finger Print Token missing");
            return;
        }

        Executor executor = ContextCompat.getMainExecutor(context);
        BiometricPrompt biometricPrompt = new BiometricPrompt(
                (FragmentActivity) context,
                executor,
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        // Both values are the captured arguments; the prompt's result object is
                        // not consulted.
                        callback.onSuccess(biometricServerToken, fingerPrintToken);
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        callback.onError(errString.toString());
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // The prompt stays open after this, so it may precede a later success.
                        callback.onError("Authentication failed");
                    }
                });
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Login with Fingerprint")
                .setDescription("Place your finger on the sensor to login")
                .setNegativeButtonText("Cancel")
                .build();
        biometricPrompt.authenticate(promptInfo);
    }
}
