/*
 * Robolectric tests that run fingerprint login end to end: the Settings switch turns biometric
 * login on and off, and the login screen's fingerprint card either logs in or reports a failure.
 * Each test starts from a reset Backend, cleared preferences and session, and a fresh sign-in. A
 * finger touch is simulated by taking the callback the app gave its BiometricPrompt and calling it
 * directly through touchSensor. Results are checked in SharedPrefManager, in the admin record on
 * the server, and in dialog titles and texts read through the statically imported Screens helpers.
 */
package com.zalvonia.amarrechargesuperadmin;

import static com.zalvonia.amarrechargesuperadmin.Screens.*;
import static com.zalvonia.amarrechargesuperadmin.SignInTest.assertOpened;
import static com.zalvonia.amarrechargesuperadmin.SignInTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvonia.amarrechargesuperadmin.helpers.AppSession;
import com.zalvonia.amarrechargesuperadmin.helpers.SharedPrefManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;

/** Fingerprint login: enabling and disabling it in Settings, and logging in with it from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {
    private SharedPrefManager prefs;
    /**
     * The callback returned by the previous touchSensor call. Keeping it lets the next call wait
     * for a newly opened prompt instead of returning the old one again, which matters when one
     * test clicks the switch twice.
     */
    private BiometricPrompt.AuthenticationCallback lastPrompt;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
        // Clears the preferences and session so no token or biometric flag carries over from an
        // earlier test before signedIn seeds a new login.
        prefs.clearAppState();
        AppSession.getInstance().clearSession();
        SignInTest.signedIn("phone", "email");
    }

    @After
    public void tearDown() throws Exception {
        Backend.drain();
    }

    @Test
    public void settingsEnablesThenDisablesFingerprintLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Settings is opened only after the super admin record has reached AppSession.
        Backend.waitFor(() -> AppSession.getInstance().getSuperAdmin() != null);
        SignInTest.drawerItem(main, 8); // "Settings" (109)
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, nextStarted(main)).setup().get();
        RecyclerView rows = settings.findViewById(R.id.recyclerViewSettings);
        // Idling the main looper lets the RecyclerView lay out its rows; otherwise
        // findViewHolderForAdapterPosition(0) can return null.
        shadowOf(Looper.getMainLooper()).idle();
        CompoundButton fingerprint = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.switchToggle);
        assertFalse(fingerprint.isChecked());

        fingerprint.performClick();
        touchSensor(settings).onAuthenticationSucceeded(result());
        // The confirmation dialog shows that the server round trip has finished, so the preference
        // and server checks below see its result.
        Backend.waitFor(() -> "Biometric Auth Enabled".equals(dialogTitle()));
        assertTrue(prefs.getBiometricLogin());
        JSONObject admin = admin();
        assertEquals(1, admin.getInt("is_biometric_login_enable"));
        press();

        // The second click toggles back. touchSensor returns the new prompt's callback because
        // lastPrompt still holds the first one.
        fingerprint.performClick();
        touchSensor(settings).onAuthenticationSucceeded(result());
        Backend.waitFor(() -> "Biometric Auth Disabled".equals(dialogTitle()));
        assertFalse(prefs.getBiometricLogin());
        assertEquals(0, admin().getInt("is_biometric_login_enable"));
        // Disabling also empties the fingerprint token stored on the server, not just the flag.
        assertEquals("", admin().getString("finger_print_token"));
    }

    @Test
    public void fingerprintCardLogsIn() throws Exception {
        assertEquals(1, onServer("enable_biometric_authenticate")); // enabled earlier, as Settings does it
        prefs.setBiometricLogin(true);
        // Kept so the test can prove that the fingerprint login issued a new session token.
        String oldToken = prefs.getToken();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View card = login.findViewById(R.id.fingerprintCard);
        assertEquals(View.VISIBLE, card.getVisibility());
        card.performClick();
        touchSensor(login).onAuthenticationSucceeded(result());

        Backend.waitFor(() -> "Login Successful".equals(dialogTitle()));
        assertOpened(login, MainActivity.class);
        assertEquals(admin().getString("session_token"), prefs.getToken());
        assertNotEquals(oldToken, prefs.getToken());
        assertEquals(2, admin().getInt("login_count"));
    }

    @Test
    public void fingerprintLoginFailures() throws Exception {
        onServer("enable_biometric_authenticate");
        prefs.setBiometricLogin(true);
        String token = prefs.getToken();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.fingerprintCard).performClick();
        // Simulates the user pressing the prompt's negative button. The error text passed here
        // must appear as the dialog's secondary text.
        touchSensor(login).onAuthenticationError(BiometricPrompt.ERROR_NEGATIVE_BUTTON, "Cancel");
        assertEquals("Login Failed", dialogTitle());
        assertEquals("Cancel", dialogText(R.id.txtSecTitle));

        // Turned off on the server meanwhile: no fingerprint token comes back, so no prompt is shown.
        onServer("disable_biometric_authenticate");
        // Advances the clock three seconds so delayed work queued by the first failure runs before
        // the card is clicked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        login.findViewById(R.id.fingerprintCard).performClick();
        Backend.waitFor(() -> "Login Failed".equals(dialogTitle()));
        assertEquals("Finger Print Token missing", dialogText(R.id.txtSecTitle));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After the failure no activity is started, and the server session token stays the same.
        assertEquals(null, nextStarted(login));
        assertEquals(token, admin().getString("session_token"));
    }

    // ------------------------------------------------------------------ helpers

    /** Posts enable/disable_biometric_authenticate with a fresh server challenge, as the Settings screen does. */
    private int onServer(String action) throws Exception {
        // Gets a challenge from getBiometricServerToken, then posts the action with that
        // challenge. The returned status is 1 when the server accepts.
        String token = prefs.getToken();
        String challenge = Backend.post("getBiometricServerToken", "token", token).getJSONObject("data")
                .getString("biometricServerToken");
        return Backend.post(action, "token", token, "biometricServerToken", challenge).getInt("status");
    }

    /**
     * The sensor: waits for the app to open a new BiometricPrompt on the activity and returns the callback the
     * app gave it (androidx.biometric keeps it in the activity's BiometricViewModel; its getter would make one up).
     */
    @SuppressWarnings("unchecked")
    private BiometricPrompt.AuthenticationCallback touchSensor(FragmentActivity activity) throws Exception {
        // The view model class is loaded by name and read through reflection. Because
        // ViewModelProvider is scoped to the activity, get returns the same instance the app's
        // prompt stored its callback in.
        Class<? extends ViewModel> type = (Class<? extends ViewModel>) Class.forName("androidx.biometric.BiometricViewModel");
        Field field = type.getDeclaredField("mClientCallback");
        field.setAccessible(true);
        ViewModel model = new ViewModelProvider(activity).get(type);
        // Polls until a callback is set and differs from the last one. A lambda cannot throw the
        // checked IllegalAccessException, so it is wrapped in an AssertionError.
        Backend.waitFor(() -> {
            try {
                Object callback = field.get(model);
                return callback != null && callback != lastPrompt;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        lastPrompt = (BiometricPrompt.AuthenticationCallback) field.get(model);
        return lastPrompt;
    }

    /**
     * The constructor is called reflectively because it is not accessible. It gets a null
     * CryptoObject, so the result carries no cipher, and the biometric result type.
     */
    private static BiometricPrompt.AuthenticationResult result() throws Exception {
        Constructor<BiometricPrompt.AuthenticationResult> constructor = BiometricPrompt.AuthenticationResult.class
                .getDeclaredConstructor(BiometricPrompt.CryptoObject.class, int.class);
        constructor.setAccessible(true);
        return constructor.newInstance(null, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC);
    }
}
