/*
 * Robolectric tests of three admin screens opened from MainActivity's drawer: the settings
 * switches, SMS configuration and e-mail configuration. Each test resets Backend first, signs in
 * through Screens.startMain and opens the screen by tapping its drawer row. It then drives edit
 * dialogs or list switches, waiting on dialog titles before checking both the screen and Backend's
 * stored rows. Polls and refreshes run by advancing the main looper's clock, so refreshed or
 * reopened screens show what the server holds. The last test replaces the session with a direct
 * login call, then checks that later edits are refused and nothing is stored.
 */
package com.zalvonia.amarrechargesuperadmin;

import static com.zalvonia.amarrechargesuperadmin.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvonia.amarrechargesuperadmin.helpers.AppSession;
import com.zalvonia.amarrechargesuperadmin.helpers.DeviceInfoCollector;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Settings switches (drawer 109), SMS configuration (drawer 106) and e-mail configuration (drawer 107). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from Backend's seeded rows, whatever an earlier test changed.
        Backend.reset();
    }

    @After
    public void tearDown() throws Exception {
        // Drains Backend after every test, before the next one resets it.
        Backend.drain();
    }

    @Test
    public void settingsSwitchesAreStoredAndShownOnReopen() throws Exception {
        // startMain returns only once the dashboard shows its first data.
        MainActivity main = startMain().get();
        // The title check inside openFromDrawer fails if position 8 no longer holds Settings.
        ActivityController<SettingsActivity> settings = openFromDrawer(main, 8, "Settings", SettingsActivity.class);
        RecyclerView list = settings.get().findViewById(R.id.recyclerViewSettings);
        // The rows as these tests use them: 1 notifications, 2 device lock, 3 SMS, 4 e-mail. The
        // seeded admin starts bound, so the lock row reads Locked, and SMS starts enabled.
        assertEquals("Locked", switchText(list, 2));
        assertEquals("Enable", switchText(list, 3));

        // Turning row 3 off must report success before the next switch is tapped, since each
        // switch waits for its own dialog.
        toggle(list, 3);
        Backend.waitFor(() -> dialogTitle().equals("SMS Status Successful"));
        assertEquals("Global SMS service disabled", dialogText(R.id.tvMessage));
        toggle(list, 4);
        Backend.waitFor(() -> dialogTitle().equals("Email Status Successful"));
        // Turning the lock row off resets the device binding, which shows below as an empty
        // bound_device_id and a log row with status Reset.
        toggle(list, 2);
        Backend.waitFor(() -> dialogTitle().equals("Device Reset Successful"));
        JSONObject admin = admin();
        assertEquals(0, admin.getInt("global_sms_status"));
        assertEquals(0, admin.getInt("global_email_service_enable"));
        assertEquals("", admin.getString("bound_device_id"));
        // The reset is recorded as the first row of the device log.
        assertEquals("Reset", Backend.store().getJSONArray("super_admin_device_log").getJSONObject(0)
                .getString("device_status"));
        SwipeRefreshLayout swipe = settings.get().findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout keeps its listener in the private field mListener, read here by
        // reflection. A library version that renames the field breaks this line.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(swipe)).onRefresh();  // as a pull down does
        // Gives the refresh request time to answer and the list time to rebuild.
        settle(1000);
        assertEquals("Unlocked", switchText(list, 2));  // the rows are rebuilt as the server now has them
        assertEquals("Disable", switchText(list, 3));
        assertEquals("Disable", switchText(list, 4));

        // The notification row asks for POST_NOTIFICATIONS. Robolectric does not answer that
        // request, so the test grants the permission and calls the result callback itself.
        toggle(list, 1);
        ShadowActivity.PermissionsRequest asked = shadowOf(settings.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        settings.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("Notifications Enabled", ShadowToast.getTextOfLatestToast());

        // After the screen is destroyed, a poll lets AppSession's admin pick up the new SMS
        // status. Waiting for it keeps the reopened screen from being built on the older value.
        settings.pause().stop().destroy();
        poll();
        Backend.waitFor(() -> AppSession.getInstance().getSuperAdmin().global_sms_status() == 0);
        list = openFromDrawer(main, 8, "Settings", SettingsActivity.class).get().findViewById(R.id.recyclerViewSettings);
        // Notifications now read Enable because the permission was granted above.
        assertEquals("Enable", switchText(list, 1));
        assertEquals("Unlocked", switchText(list, 2));
        assertEquals("Disable", switchText(list, 3));
        assertEquals("Disable", switchText(list, 4));
    }

    @Test
    public void smsConfigurationEditsAreStored() throws Exception {
        // Drawer position 5 is SMS Configuration.
        SmsSettings sms = openFromDrawer(startMain().get(), 5, "SMS Configuration", SmsSettings.class).get();
        TextView gateway = sms.findViewById(R.id.textViewSMSGatewayName);
        TextView status = sms.findViewById(R.id.smsStatus);
        // The screen is filled only when its reply arrives, so the test waits on the gateway name
        // before any edit.
        Backend.waitFor(() -> gateway.getText().toString().equals("BulkSMS BD"));
        assertEquals("AMARRCHG", ((TextView) sms.findViewById(R.id.textViewSMSSenderID)).getText().toString());
        assertEquals("Active", ((TextView) sms.findViewById(R.id.globalSmsStatus)).getText().toString());

        // Tapping the card opens an edit dialog, which is then the newest dialog for dialogView.
        sms.findViewById(R.id.cardSMSGatewayNameEdit).performClick();
        ((EditText) dialogView(R.id.etSmsGatewayName)).setText("SSL Wireless");
        dialogView(R.id.btnPositive).performClick();
        // Success dialogs carry their text in txtSecTitle and txtMessage, not in tvMessage.
        Backend.waitFor(() -> dialogTitle().equals("Update Successful"));
        assertEquals("SMS Gateway Name", dialogText(R.id.txtSecTitle));
        assertEquals("Configuration updated", dialogText(R.id.txtMessage));
        assertEquals("SSL Wireless", gateway.getText().toString());  // shown at once, before any poll

        sms.findViewById(R.id.cardStatusEdit).performClick();
        ((AutoCompleteTextView) dialogView(R.id.dropdownStatus)).setText("Inactive", false);
        dialogView(R.id.btnPositive).performClick();
        Backend.waitFor(() -> dialogTitle().equals("Update Successful"));
        assertEquals("Inactive", status.getText().toString());

        // The stored row holds the new gateway as provider_name, and Inactive is stored as
        // is_active 0.
        JSONObject row = Backend.store().getJSONArray("sms_settings").getJSONObject(0);
        assertEquals("SSL Wireless", row.getString("provider_name"));
        assertEquals(0, row.getInt("is_active"));
        // After a poll the screen still shows the edits, so reloading from the server keeps them.
        poll();
        Backend.waitFor(() -> gateway.getText().toString().equals("SSL Wireless"));
        assertEquals("Inactive", status.getText().toString());
    }

    @Test
    public void emailConfigurationEditsAreStored() throws Exception {
        // Drawer position 6 is Email Configuration.
        EmailSettings mail = openFromDrawer(startMain().get(), 6, "Email Configuration", EmailSettings.class).get();
        TextView user = mail.findViewById(R.id.txtSmtpUserName);
        TextView port = mail.findViewById(R.id.txtSMTPPort);
        Backend.waitFor(() -> user.getText().toString().equals("noreply@amarrecharge.example"));
        assertEquals("587", port.getText().toString());
        // The password is shown masked on screen.
        assertEquals("demo-*********-2025", ((TextView) mail.findViewById(R.id.textviewPassword)).getText().toString());

        mail.findViewById(R.id.cardUserNameEdit).performClick();
        ((EditText) dialogView(R.id.etSmtpUserName)).setText("mailer@amarrecharge.example");
        dialogView(R.id.btnPositive).performClick();
        Backend.waitFor(() -> dialogTitle().equals("Update Successful"));
        assertEquals("SMTP Username", dialogText(R.id.txtSecTitle));
        assertEquals("mailer@amarrecharge.example", user.getText().toString());  // shown at once, before any poll

        mail.findViewById(R.id.cardSMTPPortEdit).performClick();
        ((AutoCompleteTextView) dialogView(R.id.dropdownSMTPPort)).setText("465", false);
        dialogView(R.id.btnPositive).performClick();
        Backend.waitFor(() -> dialogTitle().equals("Update Successful"));
        assertEquals("465", port.getText().toString());

        JSONObject row = Backend.store().getJSONArray("smtp_settings").getJSONObject(0);
        assertEquals("mailer@amarrecharge.example", row.getString("smtp_username"));
        // Changing the SMTP username also changes from_email in the stored row.
        assertEquals("mailer@amarrecharge.example", row.getString("from_email"));
        assertEquals(465, row.getInt("smtp_port"));
        // After a poll, the From e-mail on screen follows the new username too.
        poll();
        Backend.waitFor(() -> port.getText().toString().equals("465"));
        assertEquals("mailer@amarrecharge.example",
                ((TextView) mail.findViewById(R.id.textViewFromEmail)).getText().toString());
    }

    /** The edit dialogs' input checks, and the refusal the server sends once another login replaced the session. */
    @Test
    public void emptyOrUnchangedInputIsRefusedAndAStaleSessionIsReported() throws Exception {
        MainActivity main = startMain().get();
        SmsSettings sms = openFromDrawer(main, 5, "SMS Configuration", SmsSettings.class).get();
        TextView gateway = sms.findViewById(R.id.textViewSMSGatewayName);
        Backend.waitFor(() -> gateway.getText().toString().equals("BulkSMS BD"));
        sms.findViewById(R.id.cardSMSGatewayNameEdit).performClick();
        // Kept so that the dialog can still be checked after its field is emptied below.
        Dialog edit = ShadowDialog.getLatestDialog();
        // Saving unchanged text only shows a toast and sends nothing.
        dialogView(R.id.btnPositive).performClick();
        assertEquals("No changes made", ShadowToast.getTextOfLatestToast());
        EditText name = (EditText) dialogView(R.id.etSmsGatewayName);
        name.setText("");
        // An empty name sets an error on the field and leaves the dialog open.
        dialogView(R.id.btnPositive).performClick();
        assertEquals("Enter SMS Gateway Name", name.getError().toString());
        assertTrue(edit.isShowing());
        edit.findViewById(R.id.btnNegative).performClick();

        // A direct login with the same phone, PIN and device id issues a new session token, so the
        // token the app holds is refused from then on.
        Backend.post("super_admin_login", "mobile", Backend.PHONE, "pin", Backend.PIN, "device_id",
                new DeviceInfoCollector(main).getDeviceId());
        sms.findViewById(R.id.cardSMSSenderIdEdit).performClick();
        ((EditText) dialogView(R.id.etSmsSenderID)).setText("NEWSENDER");
        dialogView(R.id.btnPositive).performClick();
        // The failure dialog shows the server's message in tvMessage.
        Backend.waitFor(() -> dialogTitle().equals("Update Failed"));
        assertEquals("Invalid token", dialogText(R.id.tvMessage));

        ActivityController<SettingsActivity> settings = openFromDrawer(main, 8, "Settings", SettingsActivity.class);
        // The settings switch goes through the same refused token.
        toggle(settings.get().findViewById(R.id.recyclerViewSettings), 3);
        Backend.waitFor(() -> dialogTitle().equals("SMS Status Failed"));
        assertEquals("Invalid token", dialogText(R.id.tvMessage));
        // Neither the sender id nor the global SMS status changed in the store.
        assertEquals("AMARRCHG", Backend.store().getJSONArray("sms_settings").getJSONObject(0).getString("sender_id"));
        assertEquals(1, admin().getInt("global_sms_status"));
    }

    // ------------------------------------------------------------------ helpers

    /** Taps the drawer entry at that position and starts the activity it asked for. */
    static <T extends Activity> ActivityController<T> openFromDrawer(MainActivity main, int position, String title,
                                                                     Class<T> type) {
        // row scrolls the drawer list so the entry is laid out before it is read.
        View item = row(main.findViewById(R.id.recyclerViewMenu), position);
        assertEquals(title, text(item, R.id.menuTitle));
        // The click listener sits on the row's mainLayout, not on the row view itself.
        item.findViewById(R.id.mainLayout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Checks that the tap started the expected screen class.
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The screen is built from the started intent, so any extras the drawer put in reach it.
        return Robolectric.buildActivity(type, next).setup();
    }

    private static void toggle(RecyclerView list, int position) {
        // performClick flips the switch and fires its listener, as a user tap does.
        row(list, position).findViewById(R.id.switchToggle).performClick();
    }

    private static String switchText(RecyclerView list, int position) {
        View item = row(list, position);
        CompoundButton toggle = item.findViewById(R.id.switchToggle);
        String text = ((TextView) item.findViewById(R.id.switchToggleText)).getText().toString();
        // Text and checked state must agree: Enable or Unlocked means checked, anything else
        // unchecked; a Locked row, for example, must be unchecked.
        assertEquals(text.equals("Enable") || text.equals("Unlocked"), toggle.isChecked());
        return text;
    }
}
