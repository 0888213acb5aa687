package com.zalvonia.amarrechargesuperadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvonia.amarrechargesuperadmin.helpers.SharedPrefManager;
import com.zalvonia.amarrechargesuperadmin.otp_manager.OtpVerificationActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** Login (first and later), the OTP screen, password/PIN reset, logout and app reset, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private SharedPrefManager prefs;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.clearAppState(); // the manager is a process-wide singleton: start each test as a fresh install
    }

    @Test
    public void firstLoginVerifiesPhoneAndEmailThenOpensMain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.layPassword).getVisibility());
        type(login, R.id.etPhone, Backend.PHONE);
        type(login, R.id.etPassword, Backend.PASSWORD);
        type(login, R.id.etPin, Backend.PIN);
        login.findViewById(R.id.btnLogin).performClick();

        JSONObject sms = passOtp(login, "sms", Backend.PHONE);
        JSONObject mail = passOtp(login, "email", "admin@amarrecharge.example");
        assertTrue(sms.getString("code").matches("\\d{6}") && mail.getString("code").matches("\\d{6}"));

        assertEquals("Login Successful", dialogTitle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());

        JSONObject admin = Backend.store().getJSONArray("super_admin").getJSONObject(0);
        assertEquals(admin.getString("session_token"), prefs.getToken());
        assertEquals(1, admin.getInt("is_phone_verified"));
        assertEquals(1, admin.getInt("is_email_verified"));
        assertEquals("5f2a9c0d13e4b678", admin.getString("bound_device_id"));
        assertTrue(prefs.isFirstLoginDone());
        assertEquals(Backend.PHONE, prefs.getPhone_app());
        Backend.waitFor(() -> deviceLogs().length() == 2);
        JSONObject log = deviceLogs().getJSONObject(1);
        assertEquals("5f2a9c0d13e4b678", log.getString("device_id"));
        assertEquals("Super Admin", log.getString("level"));
        assertEquals("Active", log.getString("device_status"));
    }

    @Test
    public void laterLoginAsksOnlyForThePinOfTheStoredPhone() throws Exception {
        signedInAndVerified();
        String oldToken = prefs.getToken();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView phone = login.findViewById(R.id.etPhone);
        assertEquals(View.GONE, login.findViewById(R.id.layPassword).getVisibility());
        assertEquals(Backend.PHONE, phone.getText().toString());
        assertFalse(phone.isEnabled());
        type(login, R.id.etPin, Backend.PIN);
        login.findViewById(R.id.btnLogin).performClick();

        Backend.waitFor(() -> "Login Successful".equals(dialogTitle()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName()); // no OTP before it
        JSONObject admin = Backend.store().getJSONArray("super_admin").getJSONObject(0);
        assertEquals(2, admin.getInt("login_count"));
        assertEquals(admin.getString("session_token"), prefs.getToken());
        assertFalse(oldToken.equals(prefs.getToken()));
    }

    @Test
    public void otpScreenRefusesAWrongCodeAndBackCancels() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etPhone, Backend.PHONE);
        type(login, R.id.etPassword, Backend.PASSWORD);
        type(login, R.id.etPin, Backend.PIN);
        login.findViewById(R.id.btnLogin).performClick();
        ShadowActivity.IntentForResult started = otpStarted(login);
        OtpVerificationActivity otp = Robolectric.buildActivity(OtpVerificationActivity.class, started.intent).setup().get();
        assertTrue(((TextView) otp.findViewById(R.id.subTitle)).getText().toString().endsWith(Backend.PHONE));
        Backend.waitFor(() -> outboxSize() == 1);
        String code = Backend.outbox().get(0).getString("code");
        JSONObject row = Backend.store().getJSONArray("otp_codes").getJSONObject(0);
        assertEquals(row.getString("otp_token"), prefs.getOtpToken()); // the app holds the token, never the code
        assertFalse(row.toString().contains("\"" + code + "\""));

        enterCode(otp, code.equals("000000") ? "111111" : "000000");
        TextView message = otp.findViewById(R.id.txtMessage);
        Backend.waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("Invalid OTP", message.getText().toString());
        assertFalse(otp.isFinishing());

        otp.onBackPressed();
        assertTrue(otp.isFinishing());
        shadowOf(login).receiveResult(started.intent, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        nextStarted(login); // the OTP screen itself
        assertNull(nextStarted(login)); // cancelled: the user stays on the login screen
        assertFalse(prefs.isFirstLoginDone());
        assertEquals(0, Backend.store().getJSONArray("super_admin").getJSONObject(0).getInt("is_phone_verified"));
    }

    @Test
    public void forgotPasswordResetsThePinAfterBothCodes() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvForgotPassword).performClick();
        ForgetPassword reset = Robolectric.buildActivity(ForgetPassword.class, nextStarted(login)).setup().get();
        assertEquals(View.VISIBLE, reset.findViewById(R.id.layoutEmailPhone).getVisibility()); // nothing stored yet
        Backend.waitFor(() -> intField(reset, "global_sms_status") == 1);
        type(reset, R.id.etPhone, Backend.PHONE);
        type(reset, R.id.etEmail, "admin@amarrecharge.example");
        ((AutoCompleteTextView) reset.findViewById(R.id.dropChangeType)).setText("Reset PIN", false);
        reset.findViewById(R.id.btnOperationCard).performClick();
        passOtp(reset, "sms", Backend.PHONE);
        passOtp(reset, "email", "admin@amarrecharge.example");

        assertEquals(View.VISIBLE, reset.findViewById(R.id.layPin).getVisibility());
        assertEquals("Submit New PIN", ((TextView) reset.findViewById(R.id.btnCardText)).getText().toString());
        type(reset, R.id.etPin, "654321");
        type(reset, R.id.etConfrimPin, "654320");
        reset.findViewById(R.id.btnOperationCard).performClick();
        assertEquals("PIN not match", ((TextView) reset.findViewById(R.id.etConfrimPin)).getError().toString());
        type(reset, R.id.etConfrimPin, "654321");
        reset.findViewById(R.id.btnOperationCard).performClick();
        Backend.waitFor(() -> "Reset Successful".equals(dialogTitle()));

        String device = "5f2a9c0d13e4b678";
        assertEquals(0, Backend.post("super_admin_login", "mobile", Backend.PHONE, "password", Backend.PASSWORD,
                "pin", Backend.PIN, "device_id", device).getInt("status"));
        assertEquals(1, Backend.post("super_admin_login", "mobile", Backend.PHONE, "password", Backend.PASSWORD,
                "pin", "654321", "device_id", device).getInt("status"));
    }

    @Test
    public void drawerResetChangesThePasswordOfTheSignedInAdmin() throws Exception {
        signedInAndVerified();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawerItem(main, 10); // "Reset Password PIN" (112)
        ForgetPassword reset = Robolectric.buildActivity(ForgetPassword.class, nextStarted(main)).setup().get();
        assertEquals(Backend.PHONE, ((TextView) reset.findViewById(R.id.tvPhone)).getText().toString());
        Backend.waitFor(() -> intField(reset, "global_sms_status") == 1);
        ((AutoCompleteTextView) reset.findViewById(R.id.dropChangeType)).setText("Reset Password", false);
        reset.findViewById(R.id.btnOperationCard).performClick();
        passOtp(reset, "sms", Backend.PHONE);
        passOtp(reset, "email", "admin@amarrecharge.example");

        type(reset, R.id.etPassword, "newpass99");
        type(reset, R.id.etConfirmPassword, "newpass98");
        reset.findViewById(R.id.btnOperationCard).performClick();
        assertEquals("Password not match", ((TextView) reset.findViewById(R.id.etConfirmPassword)).getError().toString());
        type(reset, R.id.etConfirmPassword, "newpass99");
        reset.findViewById(R.id.btnOperationCard).performClick();
        Backend.waitFor(() -> "Reset Successful".equals(dialogTitle()));
        assertEquals("Your password has been reset", dialogMessage());

        String device = "5f2a9c0d13e4b678";
        assertEquals(0, Backend.post("super_admin_login", "mobile", Backend.PHONE, "password", Backend.PASSWORD,
                "pin", Backend.PIN, "device_id", device).getInt("status"));
        assertEquals(1, Backend.post("super_admin_login", "mobile", Backend.PHONE, "password", "newpass99",
                "pin", Backend.PIN, "device_id", device).getInt("status"));
    }

    @Test
    public void logoutKeepsTheDeviceStateAndReturnsToAPinOnlyLogin() throws Exception {
        signedInAndVerified();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawerItem(main, 11); // "Logout" (111)
        assertEquals("Logout", dialogTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        assertEquals("", prefs.getToken());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        assertTrue(prefs.isFirstLoginDone());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(View.GONE, login.findViewById(R.id.layPassword).getVisibility());
        assertEquals(Backend.PHONE, ((TextView) login.findViewById(R.id.etPhone)).getText().toString());
    }

    @Test
    public void appResetClearsEverythingAndReturnsToAFirstLogin() throws Exception {
        signedInAndVerified();
        prefs.setBiometricLogin(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.appReset);
        assertEquals("Reset App", dialogTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", prefs.getToken());
        assertFalse(prefs.isFirstLoginDone());
        assertFalse(prefs.getBiometricLogin());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.layPassword).getVisibility());
        assertTrue(login.findViewById(R.id.etPhone).isEnabled());
        assertEquals(View.GONE, login.findViewById(R.id.fingerprintCard).getVisibility());
    }

    @Test
    public void inputChecksAndRefusedLogins() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView phone = login.findViewById(R.id.etPhone), password = login.findViewById(R.id.etPassword),
                pin = login.findViewById(R.id.etPin);
        phone.setText("0170000");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Enter valid phone number", phone.getError().toString());
        phone.setText(Backend.PHONE);
        password.setText("abc");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Enter valid password", password.getError().toString());
        password.setText(Backend.PASSWORD);
        pin.setText("1234");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Enter 6 digit PIN", pin.getError().toString());

        pin.setText("999999");
        login.findViewById(R.id.btnLogin).performClick();
        Backend.waitFor(() -> "Login Failed".equals(dialogTitle()));
        assertEquals("Invalid phone number or PIN", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        password.setText("wrongpass");
        pin.setText(Backend.PIN);
        login.findViewById(R.id.btnLogin).performClick();
        Backend.waitFor(() -> "Login Failed".equals(dialogTitle()));
        assertEquals("Invalid password", dialogMessage());
        assertEquals("", Backend.store().getJSONArray("super_admin").getJSONObject(0).getString("session_token"));

        ForgetPassword reset = Robolectric.buildActivity(ForgetPassword.class).setup().get();
        reset.findViewById(R.id.btnOperationCard).performClick();
        assertEquals("Select Reset Type", ((TextView) reset.findViewById(R.id.dropChangeType)).getError().toString());
        assertNull(nextStarted(reset));
    }

    // ------------------------------------------------------------------ helpers

    static int intField(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.getInt(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a main entry of MainActivity's drawer menu by its position in the menu. */
    static void drawerItem(MainActivity main, int position) {
        RecyclerView menu = main.findViewById(R.id.recyclerViewMenu);
        menu.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        menu.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.mainLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }


    /** A device that has logged in before (the stand-in's session kept) and whose phone and e-mail were verified. */
    static void signedInAndVerified() throws Exception {
        Backend.signIn(RuntimeEnvironment.getApplication());
        for (String[] c : new String[][]{{"phone", Backend.PHONE}, {"email", "admin@amarrecharge.example"}}) {
            String token = Backend.post("send_otp", "otp_type", c[0], c[0], c[1]).getJSONObject("data").getString("otp_token");
            List<JSONObject> out = Backend.outbox();
            Backend.post("verify_otp", "otp_token", token, "otp", out.get(out.size() - 1).getString("code"));
        }
    }


    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Title of the newest PremiumDialog (premium dialog or success dialog) on screen. */
    static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView title = dialog.findViewById(R.id.tvTitle);
        if (title == null) title = dialog.findViewById(R.id.txtTitle);
        return title == null ? null : title.getText().toString();
    }

    static String dialogMessage() {
        return dialogText(R.id.tvMessage);
    }

    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** The next screen the activity started (the system's permission request left aside), or null. */
    static Intent nextStarted(Activity activity) {
        Intent intent;
        do intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Waits for the host to start the OTP screen for a result. */
    static ShadowActivity.IntentForResult otpStarted(Activity host) throws InterruptedException {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        Backend.waitFor(() -> {
            for (ShadowActivity.IntentForResult next; (next = shadowOf(host).getNextStartedActivityForResult()) != null; ) {
                if (next.intent.getComponent() != null) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        assertEquals(OtpVerificationActivity.class.getName(), found[0].intent.getComponent().getClassName());
        return found[0];
    }

    static JSONArray deviceLogs() {
        try {
            return Backend.store().getJSONArray("super_admin_device_log");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Plays the OTP screen the host started: waits for the stand-in to deliver the code through its outbox,
     * types it into the six boxes, taps Verify and hands the screen's result back to the host.
     */
    static JSONObject passOtp(Activity host, String channel, String to) throws Exception {
        int before = Backend.outbox().size();
        ShadowActivity.IntentForResult started = otpStarted(host);
        OtpVerificationActivity otp = Robolectric.buildActivity(OtpVerificationActivity.class, started.intent).setup().get();
        Backend.waitFor(() -> outboxSize() > before);
        JSONObject message = Backend.outbox().get(before);
        assertEquals(channel, message.getString("channel"));
        assertEquals(to, message.getString("to"));
        enterCode(otp, message.getString("code"));
        Backend.waitFor(otp::isFinishing);
        shadowOf(host).receiveResult(started.intent, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    static void enterCode(OtpVerificationActivity otp, String code) {
        LinearLayout boxes = otp.findViewById(R.id.otp_container);
        assertEquals(6, boxes.getChildCount());
        for (int i = 0; i < 6; i++) ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        otp.findViewById(R.id.btnVerify).performClick();
    }

    static int outboxSize() {
        try {
            return Backend.outbox().size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
