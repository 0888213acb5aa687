/*
 * Reports a verification outcome: verified, cancelled, or failed with message.
 */
package com.zalvonia.amarrechargesuperadmin.callback;

public interface VerificationCallback {
    void onVerified();
    void onCancelled();
    void onFailed(String message);
}
