/*
 * Robolectric tests for the release screens of four apps and for uploading a new APK from them.
 * Each test restores the seeded backend data, signs in, and opens UpdateAppActivity with an extra
 * that picks which app's fragment it shows. The tests then drive views by clicks, typed text and
 * picked documents. Assertions compare the on-screen texts with the rows the backend wrote to its
 * store file, so the screen and the server are checked against each other. The helpers build real
 * APKs with aapt and sort stored releases newest first, and every test ends with Backend.drain so
 * no late network answer reaches the next test.
 */
package com.zalvonia.amarrechargesuperadmin;

import static com.zalvonia.amarrechargesuperadmin.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Issue 8: the four apps' release screens (UpdateAppActivity) and releasing a new APK through ReleaseAppFragment's
 * multipart upload, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppReleasesTest {
    /**
     * The package the admin app's APK must carry. The new-release test and the leave-early test
     * build their APKs with it so the package check passes.
     */
    private static final String ADMIN_APP = "com.zalvonia.amarrechargebdadminapp";
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // reset starts the backend process if this JVM has none and restores its seeded data;
        // signIn then logs in against that fresh data and keeps the session in SharedPrefManager.
        Backend.reset();
        Backend.signIn(app);
    }

    @After
    public void tearDown() throws Exception {
        // Runs last so that no Volley answer still in flight changes a view while Robolectric sets
        // up the next test.
        Backend.drain();
    }

    @Test
    public void eachAppScreenShowsItsReleaseAndCopiesTheApkLink() throws Exception {
        // In each pair, the first value is the extra that picks the fragment and the second is the
        // target_app name under which that app's releases are stored.
        String[][] screens = {{"admin_app", "Admin App"}, {"user_app", "User App"},
                {"automation_bot_app", "Automation Bot App"}, {"super_admin_app", "Super Admin App"}};
        for (String[] screen : screens) {
            // releases sorts by version code, highest first, so element 0 is the newest release,
            // the one the screen is expected to show.
            JSONObject release = releases(screen[1]).get(0);
            UpdateAppActivity a = open(screen[0]);
            // Waiting until the package name matches shows the load answer has been applied before
            // the other views are read.
            Backend.waitFor(() -> release.optString("package_name").equals(text(a, R.id.tvPackageName)));
            // The expected string is the stored fields joined by "|", followed by is_force mapped
            // 1 to Active and anything else to Inactive. The replace calls strip the version
            // labels so only values are compared, e.g. "Version Code   : 9" becomes "9".
            assertEquals(join(release, "app_name", "version_code", "version_name", "update_title", "update_message",
                    "apk_url") + (release.getInt("is_force") == 1 ? "|Active" : "|Inactive"),
                    texts(a, R.id.tvAppName, R.id.tvVersionCode, R.id.tvVersionName, R.id.tvUpdateTitle,
                            R.id.tvUpdateMessage, R.id.tvAppUrl, R.id.tvForceUpdate)
                            .replace("Version Code   : ", "").replace("Version Name : ", ""));
            // The copy card must put apk_url on the clipboard as its first item and show the
            // confirmation toast.
            a.findViewById(R.id.copyAppUrlCard).performClick();
            assertEquals(release.getString("apk_url"),
                    app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals("App URL Copied", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void releaseNewAdminAppVersion() throws Exception {
        UpdateAppActivity a = open("admin_app");
        // The seeded admin release has version code 9, so a view ending in " 9" means the screen
        // has loaded.
        Backend.waitFor(() -> text(a, R.id.tvVersionCode).endsWith(" 9"));
        a.findViewById(R.id.btnCreateNewReleseAdminApp).performClick();
        Backend.waitFor(() -> a.findViewById(R.id.uploadNewApk) != null);
        // Version code 10 is one above the seeded 9; a code that is not higher is refused by the
        // server, as the refusal test shows.
        byte[] apk = apk(ADMIN_APP, 10, "1.9.0");
        a.findViewById(R.id.uploadNewApk).performClick();
        // The intent the fragment launched must be an open-document request limited to the APK
        // MIME type.
        Intent picker = pick(a, document(apk));
        assertEquals(Intent.ACTION_OPEN_DOCUMENT + " application/vnd.android.package-archive",
                picker.getAction() + " " + picker.getType());
        // A valid APK shows the form, with package, version code, version name and target SDK read
        // from the APK's manifest; the 34 is the targetSdkVersion that apk() writes.
        assertEquals(View.VISIBLE, a.findViewById(R.id.inputLayout).getVisibility());
        assertEquals(ADMIN_APP + "|10|1.9.0|34",
                texts(a, R.id.etPackageName, R.id.etVersionCode, R.id.etVersionName, R.id.etTargetSDKVersion));
        a.findViewById(R.id.btnUploadAppLogo).performClick();
        pick(a, image("logo"));
        type(a, R.id.etUpdateTitle, "Offline reports");
        type(a, R.id.etUpdateMessage, "Reports open without data.");
        // Ticking force update is stored as is_force 1 and shown as Active once the screen
        // reloads.
        a.findViewById(R.id.checkForceUpdate).performClick();
        a.findViewById(R.id.btnSendforUpdate).performClick();

        assertEquals("APK Upload Success: Admin App 1.9.0 (build 10) released", dialog());
        JSONObject release = releases("Admin App").get(0);
        // release_by and update_status come from the server, not from anything typed into the
        // form.
        assertEquals(ADMIN_APP + "|10|1.9.0|Offline reports|Reports open without data.|1|34|Super Admin|Live",
                join(release, "package_name", "version_code", "version_name", "update_title", "update_message",
                        "is_force", "sdk_version", "release_by", "update_status"));
        String apkUrl = release.getString("apk_url");
        // The file stored behind apk_url must match the picked APK byte for byte, proving the
        // multipart upload sent the document unchanged.
        assertArrayEquals(apk, stored(apkUrl));

        // Dismissing the dialog returns to the app's screen, which reloads; the poll waits until
        // the version code view exists again and shows 10.
        press();
        poll(() -> a.findViewById(R.id.tvVersionCode) != null && text(a, R.id.tvVersionCode).endsWith(" 10"));
        assertEquals("Offline reports|Active|" + apkUrl, texts(a, R.id.tvUpdateTitle, R.id.tvForceUpdate, R.id.tvAppUrl));
    }

    @Test
    public void releaseChecksAndRefusalShowTheirMessages() throws Exception {
        // This count is compared at the end to prove that none of the refused attempts stored a
        // row.
        int releases = Backend.store().getJSONArray("app_releases").length();
        UpdateAppActivity a = openRelease(open("super_admin_app"), R.id.btnCreateNewReleseSuperAdminApp);
        View send = a.findViewById(R.id.btnSendforUpdate);
        // The checks run in a fixed order: title, message, APK, package, logo, then the server's
        // version check. Each step supplies only the input asked for last, so every message
        // appears in turn.
        send.performClick();
        assertEquals("App Upload Error: Please write Update Title", dialog());
        press();
        type(a, R.id.etUpdateTitle, "Faster login");
        send.performClick();
        assertEquals("App Upload Error: Please write Update Message", dialog());
        press();
        type(a, R.id.etUpdateMessage, "Login is faster.");
        send.performClick();
        assertEquals("Upload Error: APK file missing", dialog());
        press();

        a.findViewById(R.id.uploadNewApk).performClick();
        // An APK from another app is refused with the found and required packages. The form is
        // hidden again, and the next send reports the APK as missing, so the rejected file is not
        // kept.
        pick(a, document(apk("com.zalvonia.amarrechargebd", 16, "2.5.0")));
        assertEquals("APK Package Error: Invalid APK Package Name\n\nFound: com.zalvonia.amarrechargebd\n"
                + "Required: com.zalvonia.amarrechargesuperadmin", dialog());
        press();
        assertEquals(View.GONE, a.findViewById(R.id.inputLayout).getVisibility());
        send.performClick();
        assertEquals("Upload Error: APK file missing", dialog());
        press();

        a.findViewById(R.id.uploadNewApk).performClick();
        // Bytes that are not an APK give their own message, distinct from the wrong-package one.
        pick(a, document("not an apk".getBytes(StandardCharsets.UTF_8)));
        assertEquals("APK Error: Invalid APK Selected", dialog());
        press();

        a.findViewById(R.id.uploadNewApk).performClick();
        // This APK has the right package but version code 1; once a logo is picked, the server
        // refuses it because the current super admin release is also 1.
        pick(a, document(apk("com.zalvonia.amarrechargesuperadmin", 1, "1.0")));
        send.performClick();
        assertEquals("Logo Error: Please select logo first", dialog());
        press();
        a.findViewById(R.id.btnUploadAppLogo).performClick();
        pick(a, image("logo"));
        send.performClick();
        assertEquals("APK Upload Error: Version code must be higher than the current release (1)", dialog());
        assertEquals(releases, Backend.store().getJSONArray("app_releases").length());
    }

    /** The upload's answer arriving after the user left the release screen is dropped quietly. */
    @Test
    public void uploadAnsweredAfterLeavingIsDropped() throws Exception {
        // The controller is kept so the activity can be destroyed while the upload is in flight.
        ActivityController<UpdateAppActivity> controller = screen("admin_app");
        UpdateAppActivity a = openRelease(controller.get(), R.id.btnCreateNewReleseAdminApp);
        a.findViewById(R.id.uploadNewApk).performClick();
        pick(a, document(apk(ADMIN_APP, 10, "1.9.0")));
        a.findViewById(R.id.btnUploadAppLogo).performClick();
        pick(a, image("logo"));
        type(a, R.id.etUpdateTitle, "Offline reports");
        type(a, R.id.etUpdateMessage, "Reports open without data.");
        // The counter is read after the activity is gone; the wait below ends only when it has
        // risen above zero.
        AtomicInteger answered = answers(a.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerUpdateAppActivity));
        a.findViewById(R.id.btnSendforUpdate).performClick();

        // Pause, stop and destroy run right after the send, before the main looper has delivered
        // the reply.
        controller.pause().stop().destroy();
        Backend.waitFor(() -> answered.get() > 0);
        // The server still stored version 10: leaving the screen drops only the screen's handling
        // of the reply, not the upload itself.
        assertEquals(10, releases("Admin App").get(0).getInt("version_code"));
    }

    // ------------------------------------------------------------------ helpers

    private UpdateAppActivity open(String which) {
        // The controller is discarded here; use screen when the lifecycle must be driven later.
        return screen(which).get();
    }

    private ActivityController<UpdateAppActivity> screen(String which) {
        // setup() takes the activity through create, start, resume and visible, so the fragment
        // chosen by the extra is attached and its views can be found.
        return Robolectric.buildActivity(UpdateAppActivity.class, new Intent(app, UpdateAppActivity.class)
                .putExtra(UpdateAppActivity.FRAGMENT_UPDATE_APP, which)).setup();
    }

    /** Once the app's screen shows its release, taps its "create new release" card. */
    private static UpdateAppActivity openRelease(UpdateAppActivity a, int createCard) throws Exception {
        // A non-empty package name means the current release has loaded; only then is the create
        // card tapped.
        Backend.waitFor(() -> !text(a, R.id.tvPackageName).isEmpty());
        a.findViewById(createCard).performClick();
        Backend.waitFor(() -> a.findViewById(R.id.uploadNewApk) != null);
        return a;
    }

    /** The stored releases of the target app, highest version code first. */
    private static List<JSONObject> releases(String target) throws Exception {
        JSONArray all = Backend.store().getJSONArray("app_releases");
        List<JSONObject> releases = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            // Rows are matched on the target_app display name, such as "Admin App", not on the
            // package name.
            if (target.equals(all.getJSONObject(i).getString("target_app"))) releases.add(all.getJSONObject(i));
        }
        // Negating the code sorts highest first; a row without version_code counts as 0 through
        // optInt and sorts after every positive code.
        releases.sort(Comparator.comparingInt(r -> -r.optInt("version_code")));
        return releases;
    }

    /** The texts of the views, joined by "|". */
    private static String texts(Activity a, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) texts.add(text(a, id));
        return String.join("|", texts);
    }

    private static Uri document(byte[] data) {
        // Arrays.hashCode keys the URI on the content, so different documents get different paths
        // and identical bytes map to the same one.
        return serve("content://com.android.providers.downloads.documents/document/" + Arrays.hashCode(data), data);
    }

    /** A small real APK, linked by aapt from a manifest with the given package and version. */
    private static byte[] apk(String pkg, int versionCode, String versionName) throws Exception {
        // Each call works in a fresh temp directory, so outputs from different calls never
        // overwrite each other.
        File dir = Files.createTempDirectory("apk").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        // The manifest holds only the package, the versions, uses-sdk with target SDK 34 and an
        // application without code, which is enough for aapt to link a parseable APK.
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + pkg + "\" android:versionCode=\"" + versionCode + "\" android:versionName=\""
                + versionName + "\"><uses-sdk android:minSdkVersion=\"24\" android:targetSdkVersion=\"34\"/>"
                + "<application android:hasCode=\"false\"/></manifest>").getBytes(StandardCharsets.UTF_8));
        File apk = new File(dir, "app.apk");
        // aapt must be on the PATH and the framework resources must exist at that path; error
        // output is merged into the stream read below.
        Process aapt = new ProcessBuilder("aapt", "package", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).redirectErrorStream(true).start();
        String output = new String(aapt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A non-zero exit fails the test, with aapt's output as the message.
        assertEquals(output, 0, aapt.waitFor());
        return Files.readAllBytes(apk.toPath());
    }
}
