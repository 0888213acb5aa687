package com.zalvonia.amarrechargesuperadmin;

import static com.zalvonia.amarrechargesuperadmin.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.zalvonia.amarrechargesuperadmin.helpers.SharedPrefManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Issue 4: the main screen after login: drawer header from the polled data, navigation, home page, self-update. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() throws Exception {
        Backend.drain();
    }

    @Test
    public void drawerHeaderShowsThePolledAdminAndAnyChangeOnTheNextPoll() throws Exception {
        start();
        assertEquals("Rahim Uddin", text(main, R.id.nameTextView));
        assertEquals(" : 01700000000", text(main, R.id.phone));
        assertEquals(" : Super Admin", text(main, R.id.level));

        // The name changes last, so a poll that shows it has the notification's change too.
        Backend.post("super_admin_notification_update", "notification_id_sa", "1", "notification_delete", "0");
        post("update_super_admin_profile", "field", "Business Owner Name", "value", "Karim Ahmed");
        poll();
        until(() -> text(main, R.id.nameTextView).equals("Karim Ahmed"));
        TextView badge = main.findViewById(R.id.badge_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void eachDrawerEntryOpensItsScreenWithItsExtraAndClosesTheDrawer() throws Exception {
        start();
        String expected = "{Admin User/Create New Admin=CreateAdminUser, Admin User/Manage Admin=page 1, "
                + "Transactions=TransactionActivity, Report/Today=ReportActivity fragment=today, "
                + "Report/Weekly=ReportActivity fragment=weekly, Report/Monthly=ReportActivity fragment=monthly, "
                + "Ads Network/Banner Ad=AdsNetwork fragment=banner, Ads Network/Interstitial Ad=AdsNetwork fragment=popup, "
                + "Ads Network/Slider Ad=AdsNetwork fragment=slider, "
                + "Release App/Admin App=UpdateAppActivity fragment_update_app=admin_app, "
                + "Release App/User App=UpdateAppActivity fragment_update_app=user_app, "
                + "Release App/Automation Bot App=UpdateAppActivity fragment_update_app=automation_bot_app, "
                + "Release App/Super Admin App=UpdateAppActivity fragment_update_app=super_admin_app, "
                + "SMS Configuration=SmsSettings, Email Configuration=EmailSettings, "
                + "Plan Configuration/Free=SubscriptionPlan fragment_subscription_plan=free_plan, "
                + "Plan Configuration/Standard=SubscriptionPlan fragment_subscription_plan=standard_plan, "
                + "Plan Configuration/Premium=SubscriptionPlan fragment_subscription_plan=premium_plan, "
                + "Plan Configuration/Enterprise=SubscriptionPlan fragment_subscription_plan=enterprise_plan, "
                + "Settings=SettingsActivity, My Profile=page 3, Reset Password PIN=ForgetPassword, Logout=dialog Logout}";
        RecyclerView menu = main.findViewById(R.id.recyclerViewMenu);
        Map<String, String> seen = new LinkedHashMap<>();
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            View row = row(menu, i);
            String title = text(row, R.id.menuTitle);
            if (row.findViewById(R.id.arrowCard).getVisibility() != View.VISIBLE) {
                seen.put(title, navigate(row.findViewById(R.id.mainLayout)));
                continue;
            }
            for (int j = 0, count = 1; j < count; j++) {
                row(menu, i).findViewById(R.id.mainLayout).performClick();  // expands the accordion
                ViewGroup subs = row(menu, i).findViewById(R.id.subMenuLayout);
                count = subs.getChildCount();
                seen.put(title + "/" + text(subs.getChildAt(j), R.id.subMenuTitle), navigate(subs.getChildAt(j)));
            }
        }
        assertEquals(expected, seen.toString());
    }

    @Test
    public void bottomTabsAndPagesFollowEachOtherTheFabOpensCreateAdminAndBackAsksFirst() throws Exception {
        start();
        ViewPager2 pager = main.findViewById(R.id.viewPager);
        int[] tabs = {R.id.navHomeLayout, R.id.navFavLayout, R.id.navOfferLayout, R.id.navProfile};
        for (int page : new int[]{1, 2, 3, 0}) {
            main.findViewById(tabs[page]).performClick();
            settle(1000);
            assertEquals(page, pager.getCurrentItem());
            assertActiveTab(tabs, page);
        }
        for (int page : new int[]{2, 0}) {  // as a swipe does
            pager.setCurrentItem(page, true);
            settle(1000);
            assertActiveTab(tabs, page);
            assertEquals(page == 0 ? View.VISIBLE : View.GONE, main.findViewById(R.id.appBar).getVisibility());
        }

        main.findViewById(R.id.fabCart).performClick();
        assertEquals(CreateAdminUser.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("Exit", text(exit, R.id.tvTitle));
        exit.findViewById(R.id.btnNegative).performClick();  // "Stay"
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void homeShowsNameLevelResellerCountChartAndTheBalanceForSixSecondsOnTap() throws Exception {
        start();
        View home = main.getSupportFragmentManager().findFragmentByTag("f0").requireView();
        TextView resellers = home.findViewById(R.id.tvAdminResellers);
        int count = Backend.store().getJSONArray("admin_users").length();
        until(() -> resellers.getText().toString().equals(String.valueOf(count)));
        assertEquals("Rahim Uddin", text(home, R.id.tvName));
        assertEquals("Super Admin", text(home, R.id.superAdminLevel));

        TextView balance = home.findViewById(R.id.tvBalanceAmount);
        assertEquals(View.GONE, balance.getVisibility());
        home.findViewById(R.id.cardBalance).performClick();
        assertEquals(View.VISIBLE, balance.getVisibility());
        assertEquals("৳ 50000.0", balance.getText().toString());
        settle(6500);
        assertEquals(View.GONE, balance.getVisibility());

        post("create_admin_reseller", "name", "Nasima Akter", "email", "nasima@shop.example", "phone", "01812345678",
                "business", "Nasima Telecom", "domain", "", "password", "secret1", "pin", "654321",
                "permissions", "{\"recharge\":1}");
        poll();
        until(() -> resellers.getText().toString().equals(String.valueOf(count + 1)));
    }

    @Test
    public void aNewerReleaseIsOfferedDownloadedCountedAndInstalledButAnEqualOneIsNot() throws Exception {
        start();  // the stand-in's Super Admin App release has this app's version code
        JSONObject release = release(2, "0");
        controller.pause().resume();  // back in the app: the check runs again
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Version 1.1", text(offer, R.id.update_title));
        assertTrue(text(offer, R.id.update_message).contains("New Version     : 1.1 (Build 2)"));

        offer.findViewById(R.id.btnPositive).performClick();
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        long download;
        try (Cursor cursor = downloads.query(new DownloadManager.Query())) {
            cursor.moveToFirst();
            download = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
        }
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(downloads).getRequest(download));
        assertEquals(release.getString("apk_url"), request.getUri().toString());
        Backend.waitFor(() -> Screens.row("app_releases", "id", release.opt("id")).optInt("update_user") == 1);

        // The system's DownloadManager fetches the file, then announces the completed download.
        File apk = new File(request.getDestination().getPath());
        try (InputStream in = new URL(release.getString("apk_url")).openStream()) {
            Files.copy(in, apk.toPath());
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, download));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.zalvonia.amarrechargesuperadmin.provider/external_cache/new_update_app.apk",
                install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (Cursor file = app.getContentResolver().query(install.getData(), null, null, null, null)) {
            file.moveToFirst();
            assertEquals(Files.size(apk.toPath()), file.getLong(file.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void aForcedUpdateHasNoLaterAndLaterOnAnOtherDownloadsNothing() throws Exception {
        Backend.signIn(app);
        release(2, "1");
        start();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog forced = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, forced.findViewById(R.id.btnNegative).getVisibility());
        assertFalse(shadowOf(forced).isCancelable());

        forced.dismiss();
        release(3, "0");
        controller.pause().resume();
        until(() -> ShadowDialog.getLatestDialog() != forced);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();  // "Later"
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
    }

    // ------------------------------------------------------------------ helpers

    private void start() throws Exception {
        controller = startMain();
        main = controller.get();
    }

    /** Clicks a drawer entry with the drawer open; tells what it opened and checks that the drawer closed. */
    private String navigate(View entry) {
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        ViewPager2 pager = main.findViewById(R.id.viewPager);
        pager.setCurrentItem(0, false);
        drawer.openDrawer(GravityCompat.START, false);
        settle(100);
        Dialog before = ShadowDialog.getLatestDialog();
        entry.performClick();
        for (int frame = 0; frame < 60; frame++) {  // the frames that draw the drawer sliding out
            drawer.computeScroll();
            settle(16);
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next != null) {
            String opened = next.getComponent().getClassName().replace(app.getPackageName() + ".", "");
            Bundle extras = next.getExtras();
            for (String key : extras == null ? Collections.<String>emptySet() : extras.keySet()) {
                opened += " " + key + "=" + extras.get(key);
            }
            return opened;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != before && dialog.isShowing()) {
            dialog.findViewById(R.id.btnNegative).performClick();
            return "dialog " + text(dialog, R.id.tvTitle);
        }
        return "page " + pager.getCurrentItem();
    }

    private void assertActiveTab(int[] tabs, int page) {
        for (int i = 0; i < tabs.length; i++) {
            assertEquals("tab " + i, i == page ? 1f : 0.7f, main.findViewById(tabs[i]).getAlpha(), 0.01f);
        }
    }

    /** Uploads a Super Admin App release through the stand-in's release action (a multipart form, as the app sends it). */
    private static JSONObject release(int versionCode, String force) throws Exception {
        String boundary = "b" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[] fields = {"token", SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).getToken(),
                "targetApp", "Super Admin App", "packageName", "com.zalvonia.amarrechargesuperadmin",
                "versionCode", String.valueOf(versionCode), "versionName", "1." + (versionCode - 1),
                "updateTitle", "Version 1." + (versionCode - 1), "updateMessage", "Faster reports.",
                "forceUpdate", force, "apk_size", "0.01 MB", "targetSdk", "35", "release_by", "Super Admin",
                "base64AppLogo", Base64.getEncoder().encodeToString(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 26, '\n', 0})};
        for (int i = 0; i < fields.length; i += 2) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
                    + fields[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"apkFile\"; filename=\"app.apk\"\r\n"
                + "Content-Type: application/vnd.android.package-archive\r\n\r\nPK\u0003\u0004apk-" + versionCode + "\r\n--"
                + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("amar.base_url")
                + "upload_new_apk_file").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = connection.getOutputStream()) {
            body.writeTo(out);
        }
        try (InputStream in = connection.getInputStream()) {
            assertEquals(1, new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getInt("status"));
        }
        JSONArray releases = Backend.store().getJSONArray("app_releases");
        return releases.getJSONObject(releases.length() - 1);
    }

    private void post(String action, String... keysAndValues) throws Exception {
        String[] withToken = Arrays.copyOf(keysAndValues, keysAndValues.length + 2);
        withToken[keysAndValues.length] = "token";
        withToken[keysAndValues.length + 1] = SharedPrefManager.getInstance(app).getToken();
        assertEquals(1, Backend.post(action, withToken).getInt("status"));
    }
}
