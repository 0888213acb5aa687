/*
 * Drives the super-admin notification features through Robolectric against the test Backend. The
 * toolbar bell opens NotificationView, whose RecyclerView lists the seeded notifications; taps,
 * long presses and polls then change both the screen and the backend store.
 * MyFirebaseMessagingService is called directly. onMessageReceived is checked through the system
 * notification it posts and that notification's tap intent. onNewToken is checked to keep the
 * token in SharedPrefManager and to save it to fcm_tokens only while an admin is signed in.
 * Replies arrive asynchronously, so every check on them waits through until or Backend.waitFor
 * instead of asserting at once.
 */
package com.zalvonia.amarrechargesuperadmin;

import static com.zalvonia.amarrechargesuperadmin.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.zalvonia.amarrechargesuperadmin.helpers.SharedPrefManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Issue 4: the bell and its notification list, push messages and the FCM token. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * The Robolectric application, used for granting permissions, reaching system services and
     * reading preferences.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        app = RuntimeEnvironment.getApplication();
        // Granted so the notification permission is held whenever the service posts a push; the
        // push tests then count what the shadow NotificationManager received.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, failed ones included, because JUnit always calls @After methods.
        Backend.drain();
    }

    @Test
    public void bellOpensTheListNewestFirstTapMarksReadLongPressDeletesAndThePollShowsBoth() throws Exception {
        MainActivity main = startMain().get();
        // The badge TextView lives inside the menu item's action view, so the bell is that view
        // and not the menu item itself.
        View bell = ((MaterialToolbar) main.findViewById(R.id.materialToolbar)).getMenu()
                .findItem(R.id.notifications).getActionView();
        bell.performClick();
        // Robolectric only records the intent a click starts, so the test builds NotificationView
        // itself from that recorded intent.
        NotificationView screen = Robolectric.buildActivity(NotificationView.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.notificationRecycler);
        until(() -> list.getChildCount() == 3);
        assertEquals("SMS not delivered", title(list, 0));
        assertEquals("Balance request", title(list, 1));
        assertEquals("Weekly report ready", title(list, 2));
        TextView badge = bell.findViewById(R.id.badge_count);
        // Two of the three seeded rows are unread, hence the count of 2.
        assertEquals("2", badge.getText().toString());

        list.getChildAt(0).performLongClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Delete Notification", ((TextView) ask.findViewById(R.id.tvTitle)).getText().toString());
        ask.findViewById(R.id.btnPositive).performClick();  // "Yes"
        // Both the adapter count and the laid-out children must drop to 2 before rows are read by
        // child index, or getChildAt could still return the removed row.
        until(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertNull(row("super_admin_notifications", "id", 2));

        list.getChildAt(0).performClick();  // "Balance request", now the first row
        // The store flag is awaited first; the screen's change comes from the same reply.
        Backend.waitFor(() -> row("super_admin_notifications", "id", 1).optInt("is_read") == 1);
        int readColor = ContextCompat.getColor(app, R.color.backgroundDark);
        // The list is measured and laid out again on each try so the row the adapter changed is
        // rebound before its title color is read against backgroundDark.
        Backend.waitFor(() -> {  // the reply, before any poll: the row that was tapped now reads as read
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            return titleView(list, 0).getCurrentTextColor() == readColor;
        });
        assertEquals("Balance request", title(list, 0));

        poll();
        until(() -> badge.getVisibility() == View.GONE);  // no unread left
        // Tapping only marks a row read; the store still holds both remaining rows.
        assertEquals(2, Backend.store().getJSONArray("super_admin_notifications").length());
    }

    @Test
    public void aPushShowsANotificationThatOpensTheListAndANewTokenIsSaved() throws Exception {
        // Signing in gives the token upload the admin's id, type and phone that the saved row is
        // checked against.
        Backend.signIn(app);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("123456789012@fcm.googleapis.com")
                .addData("title", "Balance request").addData("body", "Nasima Telecom asks for 5000 BDT.").build());
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        Notification push = shown.get(0);
        assertEquals("Balance request", push.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Nasima Telecom asks for 5000 BDT.", push.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("default_channel", push.getChannelId());

        // getSavedIntent unwraps the PendingIntent, so the test can check which activity the push
        // opens and with which flags.
        Intent open = shadowOf(push.contentIntent).getSavedIntent();
        assertEquals(NotificationView.class.getName(), open.getComponent().getClassName());
        // Both flags are masked out of the intent's flags, so any other flag it carries does not
        // fail the check while both of these bits must be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
                open.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        RecyclerView list = Robolectric.buildActivity(NotificationView.class, open).setup().get()
                .findViewById(R.id.notificationRecycler);
        until(() -> list.getChildCount() == 3);

        // One call both keeps the token locally, checked at once, and sends it to the backend,
        // which is awaited.
        service.onNewToken("fcm-token-new");
        assertEquals("fcm-token-new", SharedPrefManager.getInstance(app).getFcmToken());
        Backend.waitFor(() -> row("fcm_tokens", "fcm_token", "fcm-token-new") != null);
        JSONObject saved = row("fcm_tokens", "fcm_token", "fcm-token-new");
        assertEquals("SA-100001", saved.getString("user_id"));
        assertEquals("super_admin", saved.getString("user_type"));
        assertEquals(Backend.PHONE, saved.getString("phone"));
        assertEquals(MyFirebaseMessagingService.getDeviceInfo(), saved.getString("device_info"));
    }

    @Test
    public void theMainScreenSendsTheDevicesFcmToken() throws Exception {
        // The device already holds an FCM token, so getToken() answers without Firebase's servers. firebase-messaging
        // keeps it in its token store; a process starts with a fresh one (the test JVM keeps the last test's).
        Field store = FirebaseMessaging.class.getDeclaredField("store");
        // The field is private and static, hence setAccessible and set(null, ...).
        store.setAccessible(true);
        // Store is not public API, so its class is found by name and its Context constructor is
        // called reflectively; the new instance replaces the one the earlier test left behind.
        Constructor<?> fresh = Class.forName("com.google.firebase.messaging.Store").getConstructor(Context.class);
        fresh.setAccessible(true);
        store.set(null, fresh.newInstance(app));
        // The entry carries the token, an app version and the current time, and its key is built
        // from the app's gcm_defaultSenderId string.
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|" + app.getString(R.string.gcm_defaultSenderId) + "|*", new JSONObject()
                        .put("token", "fcm-device-7").put("appVersion", "1")
                        .put("timestamp", System.currentTimeMillis()).toString()).commit();
        // No signIn precedes startMain here, yet the saved row carries SA-100001.
        startMain();
        Backend.waitFor(() -> row("fcm_tokens", "fcm_token", "fcm-device-7") != null);
        assertEquals("SA-100001", row("fcm_tokens", "fcm_token", "fcm-device-7").getString("user_id"));
    }

    @Test
    public void pushAndTokenRules() throws Exception {
        // No signIn at the start, so the message checks run with whatever login state the reset
        // left.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // A data message with a title and no body shows nothing.
        service.onMessageReceived(new RemoteMessage.Builder("123456789012@fcm.googleapis.com")
                .addData("title", "No body").build());
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        // A notification message (no data title) shows its own title and body.
        Bundle fcm = new Bundle();
        // The gcm.n keys fill RemoteMessage's notification part rather than its data map; the
        // service shows that title because no data title is present.
        fcm.putString("gcm.n.e", "1");
        fcm.putString("gcm.n.title", "Weekly report ready");
        fcm.putString("gcm.n.body", "The weekly report is ready to view.");
        service.onMessageReceived(new RemoteMessage(fcm));
        // get(0) is this message's notification, since the first message posted none.
        assertEquals("Weekly report ready",
                shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        // Logged out, a new token is kept on the device and not sent; once logged in, the next one is.
        SharedPrefManager.getInstance(app).logout();
        service.onNewToken("fcm-logged-out");
        assertEquals("fcm-logged-out", SharedPrefManager.getInstance(app).getFcmToken());
        Backend.signIn(app);
        service.onNewToken("fcm-logged-in");
        Backend.waitFor(() -> row("fcm_tokens", "fcm_token", "fcm-logged-in") != null);
        // The token received while logged out never reaches the store, even after signing in; only
        // a token arriving once signed in is sent.
        assertNull(row("fcm_tokens", "fcm_token", "fcm-logged-out"));
    }

    @Test
    public void whenTheLastNotificationGoesTheListSaysThereIsNone() throws Exception {
        Backend.signIn(app);
        for (String id : new String[]{"1", "2"}) {
            Backend.post("super_admin_notification_update", "notification_id_sa", id, "notification_delete", "1");
        }
        // Built without an intent; the screen loads from the signed-in session alone.
        NotificationView screen = Robolectric.buildActivity(NotificationView.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.notificationRecycler);
        until(() -> list.getChildCount() == 1);
        assertEquals(View.GONE, screen.findViewById(R.id.tvNoNotification).getVisibility());

        Backend.post("super_admin_notification_update", "notification_id_sa", "3", "notification_delete", "1");
        poll();
        until(() -> screen.findViewById(R.id.tvNoNotification).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void aDeleteConfirmedTwiceBeforeItsReplyRemovesOnlyThatRow() throws Exception {
        Backend.signIn(app);
        NotificationView screen = Robolectric.buildActivity(NotificationView.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.notificationRecycler);
        until(() -> list.getChildCount() == 3);
        // Counter the test waits on until both delete replies have been handled.
        AtomicInteger answered = answers(screen);
        for (int i = 0; i < 2; i++) {  // "SMS not delivered" stays on screen until its reply
            list.getChildAt(0).performLongClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();  // "Yes"
        }
        // Both replies handled and the laid-out children matching the adapter mean the second
        // reply has also been applied before rows are read.
        until(() -> answered.get() == 2 && list.getChildCount() == list.getAdapter().getItemCount());  // both replies handled
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Balance request", title(list, 0));
        assertEquals("Weekly report ready", title(list, 1));
        assertNull(row("super_admin_notifications", "id", 2));
    }

    // ------------------------------------------------------------------ helpers

    private static TextView titleView(RecyclerView list, int row) {
        // getChildAt counts laid-out child views, so row is the nth visible row; it matches the
        // adapter position only while the list sits at its top.
        return list.getChildAt(row).findViewById(R.id.notiTitle);
    }

    private static String title(RecyclerView list, int row) {
        return titleView(list, row).getText().toString();
    }
}
