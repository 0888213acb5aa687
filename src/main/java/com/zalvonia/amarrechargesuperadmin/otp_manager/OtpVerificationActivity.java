/*
 * Runs the whole OTP round trip for one target. onCreate reads the type and target extras, builds
 * six single-digit boxes and at once asks for a code; the otp_token in the send_otp answer is
 * saved in SharedPrefManager under the email or the phone slot. Verify joins the boxes and sends
 * that saved token with the code to verify_otp. A refusal from the server stays on screen through
 * showError so the user can retry or resend, while a request error or unreadable JSON ends the
 * screen with RESULT_FAILED.
 */
package com.zalvonia.amarrechargesuperadmin.otp_manager;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvonia.amarrechargesuperadmin.R;
import com.zalvonia.amarrechargesuperadmin.api.ApiManager;
import com.zalvonia.amarrechargesuperadmin.api.ApiRequest;
import com.zalvonia.amarrechargesuperadmin.helpers.SharedPrefManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the backend to send a 6-digit code to a phone or an email address, then checks the code the
 * user types. Results: RESULT_OK when verified, RESULT_CANCELED on back, RESULT_FAILED when a
 * request did not get an answer (the text goes to the caller through
 * PhoneVerificationManager.lastFailureMessage).
 */
public class OtpVerificationActivity extends AppCompatActivity {
    static final String EXTRA_OTP_TYPE = "otp_type";
    static final String EXTRA_TARGET = "target";
    static final String TYPE_PHONE = "phone";
    static final String TYPE_EMAIL = "email";
    /**
     * RESULT_FIRST_USER is the first result code Android leaves to apps, so it cannot clash with
     * RESULT_OK or RESULT_CANCELED in PhoneVerificationManager.handleResult.
     */
    public static final int RESULT_FAILED = RESULT_FIRST_USER;

    private static final int OTP_LENGTH = 6;

    private final EditText[] boxes = new EditText[OTP_LENGTH];
    private TextView txtMessage;

    private ApiManager apiManager;
    private SharedPrefManager sharedPrefManager;
    private String otpType;
    private String target;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_professional);

        // Any type other than "email", null included, is handled as phone everywhere in this
        // class.
        otpType = getIntent().getStringExtra(EXTRA_OTP_TYPE);
        target = getIntent().getStringExtra(EXTRA_TARGET);
        apiManager = new ApiManager(this);
        sharedPrefManager = SharedPrefManager.getInstance(this);

        TextView subTitle = findViewById(R.id.subTitle);
        txtMessage = findViewById(R.id.txtMessage);
        Button btnVerify = findViewById(R.id.btnVerify);
        Button btnResend = findViewById(R.id.btnResend);

        if (TYPE_EMAIL.equals(otpType)) {
            subTitle.setText(getString(R.string.email_verification_instructions) + "\n" + target);
        } else {
            subTitle.setText("Enter the 6-digit code sent by SMS to\n" + target);
        }

        setupBoxes();

        // Resend runs the same send request again, and its answer's token is saved through the
        // same setter as the first one.
        btnVerify.setOnClickListener(v -> verifyOtp());
        btnResend.setOnClickListener(v -> sendOtp());

        // Back leaves the default result, RESULT_CANCELED.
        sendOtp();
    }

    private void setupBoxes() {
        LinearLayout container = findViewById(R.id.otp_container);
        LayoutInflater inflater = LayoutInflater.from(this);

        for (int i = 0; i < OTP_LENGTH; i++) {
            // Inflated with attachToRoot false, so the box view is returned and then added by
            // hand; only the EditText inside it is kept, for reading the digit.
            View box = inflater.inflate(R.layout.item_otp_box, container, false);
            boxes[i] = box.findViewById(R.id.otp_edit_text);
            container.addView(box);
        }

        for (int i = 0; i < OTP_LENGTH; i++) {
            // A final copy of i, so each listener, which runs later, keeps its own box position.
            final int index = i;
            // A typed digit moves on to the next box.
            boxes[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only a length of exactly one moves focus on, and the last box (index 5) has
                    // no next box; pasting several characters into one box leaves focus where it
                    // is.
                    if (s.length() == 1 && index < OTP_LENGTH - 1) {
                        boxes[index + 1].requestFocus();
                    }
                }
            });
            // Delete in an empty box goes back to the previous one.
            boxes[i].setOnKeyListener((v, keyCode, event) -> {
                // Acting on ACTION_DOWN alone makes one key press move back one box instead of
                // two; the previous box is also cleared, so a single delete both steps back and
                // erases that digit.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && boxes[index].getText().length() == 0 && index > 0) {
                    boxes[index - 1].requestFocus();
                    boxes[index - 1].setText("");
                    return true;
                }
                return false;
            });
        }
        boxes[0].requestFocus();
    }

    private void sendOtp() {
        Map<String, String> params = new HashMap<>();
        params.put("otp_type", otpType);
        if (TYPE_EMAIL.equals(otpType)) {
            params.put("email", target);
        } else {
            params.put("phone", target);
        }

        apiManager.sendOtp("send_otp", params, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String message = obj.optString("message");
                    // Status 1 means the code was sent; any other status is a refusal whose
                    // message is shown while the screen stays open.
                    if (obj.optInt("status") == 1) {
                        JSONObject data = obj.optJSONObject("data");
                        // With no data object an empty token is saved, and verify sends it as it
                        // is.
                        String token = data != null ? data.optString("otp_token") : "";
                        if (TYPE_EMAIL.equals(otpType)) {
                            sharedPrefManager.setEmailOTPToken(token);
                        } else {
                            sharedPrefManager.setOTPToken(token);
                        }
                        txtMessage.setVisibility(View.GONE);
                        Toast.makeText(OtpVerificationActivity.this, message, Toast.LENGTH_SHORT).show();
                    } else {
                        showError(message);
                    }
                } catch (JSONException e) {
                    // An unreadable answer ends the screen instead of offering a retry.
                    finishWithFailure(e.getMessage());
                }
            }

            @Override
            public void onError(String errorMessage) {
                finishWithFailure(errorMessage);
            }
        });
    }

    private void verifyOtp() {
        // Each box is trimmed and appended, so an empty box only shortens the code: five filled
        // boxes give length 5 and are refused before any request.
        StringBuilder otp = new StringBuilder();
        for (EditText box : boxes) {
            otp.append(box.getText().toString().trim());
        }
        if (otp.length() != OTP_LENGTH) {
            showError("Enter the 6-digit code");
            return;
        }

        Map<String, String> params = new HashMap<>();
        // Reads the token from the same slot that sendOtp wrote for this type.
        params.put("otp_token", TYPE_EMAIL.equals(otpType)
                ? sharedPrefManager.getEmailOtpToken()
                : sharedPrefManager.getOtpToken());
        params.put("otp", otp.toString());

        apiManager.sendOtp("verify_otp", params, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // Only status 1 finishes with RESULT_OK; a wrong code shows the server's
                    // message and leaves the typed digits for another try.
                    if (obj.optInt("status") == 1) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showError(obj.optString("message"));
                    }
                } catch (JSONException e) {
                    finishWithFailure(e.getMessage());
                }
            }

            @Override
            public void onError(String errorMessage) {
                finishWithFailure(errorMessage);
            }
        });
    }

    /**
     * Shows the message both in the inline text and as a toast, and the screen stays open.
     */
    private void showError(String message) {
        txtMessage.setText(message);
        txtMessage.setVisibility(View.VISIBLE);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void finishWithFailure(String message) {
        // Set before finish, so the text is already in place when the caller's result handler
        // reads it.
        PhoneVerificationManager.lastFailureMessage = message;
        setResult(RESULT_FAILED);
        finish();
    }
}
