/*
 * Robolectric tests of signing in: first and later logins with OTP checks, a wrong code and a
 * cancel on the OTP screen, PIN and password reset, logout, app reset and refused input.
 * SharedPrefManager is cleared and Backend reset before each test, so every test starts as a fresh
 * install against seeded data. The helpers play the OTP screen by hand. They find the
 * OtpVerificationActivity start the host recorded, build the screen from that intent, and wait for
 * Backend's outbox to hold the code and for the screen to hold the matching token. They then type
 * the code and pass the screen's result back to the host. Outcomes are checked in the stored
 * prefs, Backend's tables and the next screen started.
 */
package com.zalvonia.amarrechargesuperadmin;

import static com.zalvonia.amarrechargesuperadmin.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.zalvonia.amarrechargesuperadmin.helpers.SharedPrefManager;
import com.zalvonia.amarrechargesuperadmin.otp_manager.OtpVerificationActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** Login (first and later), the OTP screen, password/PIN reset, logout and app reset, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * DEVICE is compared with the bound_device_id a login stores, so it has to match the device id
     * the app reads in this runtime.
     */
    static final String EMAIL = "admin@amarrecharge.example", DEVICE = "5f2a9c0d13e4b678";
    /**
     * Set in setUp; the same instance the app under test uses, since the manager is process-wide.
     */
    private SharedPrefManager prefs;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.clearAppState(); // the manager is a process-wide singleton: start each test as a fresh install
    }

    @After
    public void tearDown() throws Exception {
        Backend.drain();
    }

    @Test
    public void firstLoginVerifiesPhoneAndEmailThenOpensMain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The password field is shown only while no earlier login is recorded.
        assertEquals(View.VISIBLE, login.findViewById(R.id.layPassword).getVisibility());
        submit(login, Backend.PHONE, Backend.PASSWORD, Backend.PIN);
        // The codes are passed in the order the login starts them, SMS first, then e-mail.
        passOtp(login, "sms", Backend.PHONE);
        passOtp(login, "email", EMAIL);

        // Read before assertOpened advances the clock, so the success dialog is checked while it
        // is still the newest.
        assertEquals("Login Successful", dialogTitle());
        assertOpened(login, MainActivity.class);
        JSONObject admin = admin();
        assertEquals(admin.getString("session_token"), prefs.getToken());
        assertEquals(1, admin.getInt("is_phone_verified"));
        assertEquals(1, admin.getInt("is_email_verified"));
        assertEquals(DEVICE, admin.getString("bound_device_id"));
        assertTrue(prefs.isFirstLoginDone());
        // The seeded log row plus the one this login adds. It is inserted by a separate request,
        // hence the wait; index 1 below is the new row.
        Backend.waitFor(() -> store("super_admin_device_log").length() == 2); // insert_device_log_data
        JSONObject log = store("super_admin_device_log").getJSONObject(1);
        assertEquals(DEVICE + " Super Admin Active", log.getString("device_id") + " " + log.getString("level")
                + " " + log.getString("device_status"));
    }

    @Test
    public void laterLoginTakesThePinOfTheStoredPhoneAndAsksOnlyForTheUnverifiedEmail() throws Exception {
        signedIn("phone");
        prefs.setIsPhoneVerified(true); // as the last login's reply said
        String oldToken = prefs.getToken();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView phone = login.findViewById(R.id.etPhone);
        // On a later login the password is hidden and the phone is pre-filled from storage and
        // locked.
        assertEquals(View.GONE, login.findViewById(R.id.layPassword).getVisibility());
        assertEquals(Backend.PHONE, phone.getText().toString());
        assertFalse(phone.isEnabled());
        assertTrue(((TextInputLayout) login.findViewById(R.id.layoutPhone)).isEndIconVisible());
        // Only the PIN is typed; the null arguments leave the other fields as the screen set them.
        submit(login, null, null, Backend.PIN);
        passOtp(login, "email", EMAIL); // the phone was verified already: no SMS code

        assertEquals("Login Successful", dialogTitle());
        assertOpened(login, MainActivity.class);
        JSONObject admin = admin();
        // signedIn's login counts as the first, so this login makes two.
        assertEquals(2, admin.getInt("login_count"));
        assertEquals(1, admin.getInt("is_email_verified"));
        assertEquals(admin.getString("session_token"), prefs.getToken());
        assertNotEquals(oldToken, prefs.getToken());
    }

    @Test
    public void otpScreenRefusesAWrongCodeAndBackCancels() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(login, Backend.PHONE, Backend.PASSWORD, Backend.PIN);
        ShadowActivity.IntentForResult started = otpStarted(login);
        OtpVerificationActivity otp = Robolectric.buildActivity(OtpVerificationActivity.class, started.intent).setup().get();
        assertTrue(((TextView) otp.findViewById(R.id.subTitle)).getText().toString().endsWith(Backend.PHONE));
        // Waits for exactly one message and for the screen to hold the latest OTP token, so a
        // verify will be sent with the current token.
        Backend.waitFor(() -> outbox().size() == 1 && lastOtpToken().equals(prefs.getOtpToken()));
        String code = outbox().get(0).getString("code");

        // Picks a code that cannot be the real one: "111111" if the sent code is "000000",
        // otherwise "000000".
        enterCode(otp, code.equals("000000") ? "111111" : "000000");
        TextView message = otp.findViewById(R.id.txtMessage);
        Backend.waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("Invalid OTP", message.getText().toString());
        // A wrong code leaves the OTP screen open for another try.
        assertFalse(otp.isFinishing());

        otp.onBackPressed();
        // The screen's cancelled result is handed back to the login screen, as the system would.
        shadowOf(login).receiveResult(started.intent, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Robolectric also logs a start for a result in the plain start list, so that entry is
        // taken off before checking that nothing else started.
        nextStarted(login); // the OTP screen itself
        assertNull(nextStarted(login)); // cancelled: the user stays on the login screen
        assertFalse(prefs.isFirstLoginDone());
        // Nothing was marked verified, in the prefs or in the store.
        assertEquals(0, admin().getInt("is_phone_verified"));
    }

    @Test
    public void forgotPasswordOnTheLoginScreenResetsThePin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvForgotPassword).performClick();
        // The login screen's link starts ForgetPassword, which is built from that intent.
        ForgetPassword reset = Robolectric.buildActivity(ForgetPassword.class, nextStarted(login)).setup().get();
        // With nothing stored, the screen asks for phone and e-mail itself.
        assertEquals(View.VISIBLE, reset.findViewById(R.id.layoutEmailPhone).getVisibility()); // nothing stored yet
        type(reset, R.id.etPhone, Backend.PHONE);
        type(reset, R.id.etEmail, EMAIL);
        verifyForReset(reset, "Reset PIN");

        assertEquals("Submit New PIN", ((TextView) reset.findViewById(R.id.btnCardText)).getText().toString());
        submitTwice(reset, R.id.etPin, R.id.etConfrimPin, "654321", "PIN not match");
        // The status field of a login reply is 0 for the old PIN and 1 for the new one.
        assertEquals(0, loginStatus(Backend.PASSWORD, Backend.PIN));
        assertEquals(1, loginStatus(Backend.PASSWORD, "654321"));
    }

    @Test
    public void drawerResetChangesThePasswordOfTheSignedInAdmin() throws Exception {
        signedIn("phone", "email");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drawer position 10 is the password and PIN reset entry.
        drawerItem(main, 10); // "Reset Password PIN" (112)
        ForgetPassword reset = Robolectric.buildActivity(ForgetPassword.class, nextStarted(main)).setup().get();
        // Signed in, the screen shows the stored phone instead of asking for it.
        assertEquals(Backend.PHONE, ((TextView) reset.findViewById(R.id.tvPhone)).getText().toString());
        verifyForReset(reset, "Reset Password");

        submitTwice(reset, R.id.etPassword, R.id.etConfirmPassword, "newpass99", "Password not match");
        assertEquals("Your password has been reset", dialogText(R.id.tvMessage));
        assertEquals(0, loginStatus(Backend.PASSWORD, Backend.PIN));
        assertEquals(1, loginStatus("newpass99", Backend.PIN));
    }

    @Test
    public void logoutKeepsTheDeviceStateAndReturnsToAPinOnlyLogin() throws Exception {
        signedIn("phone", "email");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawerItem(main, 11); // "Logout" (111)
        assertEquals("Logout", dialogTitle());
        press();
        // Logout confirms first, then opens the login screen after its delay.
        Intent next = assertOpened(main, LoginActivity.class);
        // Equality with exactly these two flags, so no other flag may be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        // The token is cleared but the first-login flag is kept, which is what makes the next
        // login PIN-only.
        assertEquals("", prefs.getToken());
        assertTrue(prefs.isFirstLoginDone());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(View.GONE, login.findViewById(R.id.layPassword).getVisibility());
        assertEquals(Backend.PHONE, ((TextView) login.findViewById(R.id.etPhone)).getText().toString());
    }

    @Test
    public void appResetClearsEverythingAndReturnsToAFirstLogin() throws Exception {
        signedIn("phone", "email");
        prefs.setBiometricLogin(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // App reset sits in the options menu, not in the drawer.
        shadowOf(main).clickMenuItem(R.id.appReset);
        assertEquals("Reset App", dialogTitle());
        press();
        // Unlike logout, app reset also clears the first-login flag and the biometric setting.
        Intent next = assertOpened(main, LoginActivity.class);
        assertEquals("", prefs.getToken());
        assertFalse(prefs.isFirstLoginDone());
        assertFalse(prefs.getBiometricLogin());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.layPassword).getVisibility());
        assertTrue(login.findViewById(R.id.etPhone).isEnabled());
        // With biometric login cleared, the fingerprint card is hidden.
        assertEquals(View.GONE, login.findViewById(R.id.fingerprintCard).getVisibility());
    }

    @Test
    public void inputChecksAndRefusedLogins() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A seven-digit phone is refused with an error on the field.
        submit(login, "0170000", null, null);
        assertEquals("Enter valid phone number", ((TextView) login.findViewById(R.id.etPhone)).getError().toString());
        submit(login, Backend.PHONE, "abc", null);
        assertEquals("Enter valid password", ((TextView) login.findViewById(R.id.etPassword)).getError().toString());
        submit(login, null, Backend.PASSWORD, "1234");
        assertEquals("Enter 6 digit PIN", ((TextView) login.findViewById(R.id.etPin)).getError().toString());

        // The phone and password typed above are kept; only the PIN is wrong, so the server
        // refuses the login.
        submit(login, null, null, "999999");
        Backend.waitFor(() -> "Login Failed".equals(dialogTitle()));
        assertEquals("Invalid phone number or PIN", dialogText(R.id.tvMessage));
        // A wrong password with the right PIN gives a different message.
        submit(login, null, "wrongpass", Backend.PIN);
        Backend.waitFor(() -> "Invalid password".equals(dialogText(R.id.tvMessage)));

        // Built without an intent, as a screen with nothing pre-filled.
        ForgetPassword reset = Robolectric.buildActivity(ForgetPassword.class).setup().get();
        reset.findViewById(R.id.btnOperationCard).performClick();
        // Tapping the action button before a reset type is picked sets an error on the dropdown
        // and starts nothing.
        assertEquals("Select Reset Type", ((TextView) reset.findViewById(R.id.dropChangeType)).getError().toString());
        assertNull(nextStarted(reset));
    }

    // ------------------------------------------------------------------ helpers

    /** A device that signed in before (the session kept as the app keeps it), with the given contacts verified. */
    static void signedIn(String... verified) throws Exception {
        // Signs in, then for each kind asks Backend for an OTP directly and verifies it with the
        // code just sent, without going through any screen.
        Backend.signIn(RuntimeEnvironment.getApplication());
        for (String kind : verified) {
            // The kind serves both as otp_type and as the key of the address, so "phone" sends
            // phone=PHONE and "email" sends email=EMAIL.
            String token = Backend.post("send_otp", "otp_type", kind, kind, kind.equals("phone") ? Backend.PHONE : EMAIL)
                    .getJSONObject("data").getString("otp_token");
            List<JSONObject> out = outbox();
            // The last outbox message is the code this send_otp produced.
            Backend.post("verify_otp", "otp_token", token, "otp", out.get(out.size() - 1).getString("code"));
        }
    }

    /** Types the non-null values into the login form and taps Login. */
    static void submit(LoginActivity login, String phone, String password, String pin) {
        // Null values leave fields with whatever text they already hold.
        if (phone != null) type(login, R.id.etPhone, phone);
        if (password != null) type(login, R.id.etPassword, password);
        if (pin != null) type(login, R.id.etPin, pin);
        login.findViewById(R.id.btnLogin).performClick();
    }

    static int loginStatus(String password, String pin) throws Exception {
        // Posts a login straight to Backend with this runtime's ANDROID_ID as device id and
        // returns the reply's status, which the tests compare against 1 for accepted and 0 for
        // refused.
        return Backend.post("super_admin_login", "mobile", Backend.PHONE, "password", password, "pin", pin,
                "device_id", Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(),
                        Settings.Secure.ANDROID_ID)).getInt("status");
    }

    /** Picks the reset type once the screen has the stand-in's SMS/e-mail switches, and passes both codes. */
    static void verifyForReset(ForgetPassword reset, String type) throws Exception {
        // Reads the screen's private global_sms_status by reflection and waits for 1, so the reset
        // type is picked only after the screen has loaded its switches.
        Field sms = ForgetPassword.class.getDeclaredField("global_sms_status");
        sms.setAccessible(true);
        Backend.waitFor(() -> {
            try {
                return sms.getInt(reset) == 1;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        ((AutoCompleteTextView) reset.findViewById(R.id.dropChangeType)).setText(type, false);
        // Tapping the action button with a type chosen starts the SMS check and then the e-mail
        // check.
        reset.findViewById(R.id.btnOperationCard).performClick();
        passOtp(reset, "sms", Backend.PHONE);
        passOtp(reset, "email", EMAIL);
        // Once both checks pass, the phone shows as verified and the type dropdown is hidden.
        assertEquals(View.VISIBLE, reset.findViewById(R.id.phoneVerified).getVisibility());
        assertEquals(View.GONE, reset.findViewById(R.id.layDropDown).getVisibility());
    }

    /** Types the new value with a wrong confirmation (refused with the message), then with the right one. */
    static void submitTwice(ForgetPassword reset, int field, int confirm, String value, String mismatch)
            throws InterruptedException {
        type(reset, field, value);
        // The confirmation gets one extra digit, so "654321" is confirmed as "6543210" and
        // refused.
        type(reset, confirm, value + "0");
        reset.findViewById(R.id.btnOperationCard).performClick();
        assertEquals(mismatch, ((TextView) reset.findViewById(confirm)).getError().toString());
        type(reset, confirm, value);
        reset.findViewById(R.id.btnOperationCard).performClick();
        // The right confirmation is sent to the server, so the test waits for its success dialog.
        Backend.waitFor(() -> "Reset Successful".equals(dialogTitle()));
    }

    /** Taps a main entry of MainActivity's drawer menu by its position in the menu. */
    static void drawerItem(MainActivity main, int position) {
        RecyclerView menu = main.findViewById(R.id.recyclerViewMenu);
        // The same steps as Screens.row, then a tap on the entry's mainLayout and an idle, so the
        // started screen or dialog is recorded.
        menu.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        menu.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.mainLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the activity started (the system's permission request left aside), or null. */
    static Intent nextStarted(Activity activity) {
        Intent intent;
        // Intents without a component are skipped, such as the system's permission request, and
        // the loop stops at the first explicit screen or at null.
        do intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Lets the app's 2 s delays run out and checks which screen it opened. */
    static Intent assertOpened(Activity from, Class<?> screen) {
        // Three seconds covers the app's two-second delays before it opens the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = nextStarted(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static org.json.JSONArray store(String table) {
        try {
            // JSON errors, and a missing table, surface as test failures.
            return Backend.store().getJSONArray(table);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String lastOtpToken() {
        org.json.JSONArray codes = store("otp_codes");
        // The token of the newest row in otp_codes, the code issued last.
        return codes.optJSONObject(codes.length() - 1).optString("otp_token");
    }

    static List<JSONObject> outbox() {
        try {
            // Backend.outbox() is read fresh on each call; failures become AssertionError.
            return Backend.outbox();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the host to start the OTP screen for a result (Robolectric records every start in one list). */
    static ShadowActivity.IntentForResult otpStarted(Activity host) throws InterruptedException {
        // A one-element array lets the lambda hand its find back out.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        Backend.waitFor(() -> {
            // Every check drains all pending starts for a result and keeps the last one for the
            // OTP screen; all other entries are thrown away.
            for (ShadowActivity.IntentForResult next; (next = shadowOf(host).getNextStartedActivityForResult()) != null; ) {
                if (next.intent.getComponent() != null && next.intent.getComponent().getClassName()
                        .equals(OtpVerificationActivity.class.getName())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Plays the OTP screen the host started: waits for the stand-in to deliver the code through its outbox,
     * types it into the six boxes, taps Verify and hands the screen's result back to the host.
     */
    static void passOtp(Activity host, String channel, String to) throws Exception {
        // The new message will be at this index, so earlier codes in the outbox are never used.
        int before = outbox().size();
        ShadowActivity.IntentForResult started = otpStarted(host);
        OtpVerificationActivity otp = Robolectric.buildActivity(OtpVerificationActivity.class, started.intent).setup().get();
        SharedPrefManager prefs = SharedPrefManager.getInstance(host);
        Backend.waitFor(() -> outbox().size() > before // sent, and the screen has taken the reply's token
                && lastOtpToken().equals(channel.equals("sms") ? prefs.getOtpToken() : prefs.getEmailOtpToken()));
        JSONObject message = outbox().get(before);
        // The code must have gone out on the expected channel to the expected address.
        assertEquals(channel, message.getString("channel"));
        assertEquals(to, message.getString("to"));
        enterCode(otp, message.getString("code"));
        // A correct code makes the screen finish with its result.
        Backend.waitFor(otp::isFinishing);
        // Handing the result back is what lets the host move on, for example to the e-mail check.
        shadowOf(host).receiveResult(started.intent, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
        // Runs what the host posts on the result, such as starting the next OTP screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void enterCode(OtpVerificationActivity otp, String code) {
        LinearLayout boxes = otp.findViewById(R.id.otp_container);
        // The screen must have exactly six boxes, one digit each.
        assertEquals(6, boxes.getChildCount());
        // Each box gets one character; a code shorter than six characters makes substring throw.
        for (int i = 0; i < 6; i++) ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        otp.findViewById(R.id.btnVerify).performClick();
    }
}
