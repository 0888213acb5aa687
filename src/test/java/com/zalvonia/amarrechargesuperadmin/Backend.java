/*
 * Test support that runs the backend server as a python3 child process once per JVM. It records
 * the server's root, its data folder and the app's base URL as system properties, and lets tests
 * reset the server, sign in, post actions, read its stored JSON and outbox, and wait on
 * Robolectric's main looper. start must run before the app reads amar.base_url, which is why
 * Starter calls it when the run begins; reset calls it again and returns at once. Tests call reset
 * first and drain last.
 */
package com.zalvonia.amarrechargesuperadmin;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.zalvonia.amarrechargesuperadmin.helpers.DeviceInfoCollector;
import com.zalvonia.amarrechargesuperadmin.helpers.SharedPrefManager;

import org.json.JSONObject;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.function.BooleanSupplier;

/**
 * Test support: runs stubs/backend once per test JVM on a free loopback port and points the app at it
 * through the amar.base_url property; reads what the stand-in stored; drives the main looper.
 */
public final class Backend {
    private Backend() {}

    /** Starts the stand-in if this JVM has none yet (the state lives in system properties, shared by class loaders). */
    public static synchronized void start() throws Exception {
        // The system properties are the only shared state, so any call after the first returns
        // here.
        if (System.getProperty("amar.base_url") != null) return;
        File data = Files.createTempDirectory("backend").toFile();
        String dir = System.getProperty("backend.dir", "stubs/backend");
        // Port 0 lets the server pick a free port. It reports that port as "PORT n" on the first
        // line of its output, and its error output goes to the test's own stderr.
        Process process = new ProcessBuilder("python3", dir + "/server.py", "--port", "0", "--data", data.getPath())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // The shutdown hook kills the server when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.startsWith("PORT ")) throw new IllegalStateException("backend did not start: " + line);
        String root = "http://127.0.0.1:" + line.substring(5).trim();
        System.setProperty("amar.backend.root", root);
        System.setProperty("amar.backend.data", data.getPath());
        // The URL ends in "type=" so post can append the action, e.g.
        // ".../index.php?type=super_admin_login".
        System.setProperty("amar.base_url", root + "/index.php?type=");
    }

    /** Surefire's listener: starts the stand-in before the first test, so the app's BASE_URL is set when MyApp starts. */
    public static class Starter extends RunListener {
        @Override
        public void testRunStarted(Description description) throws Exception {
            start();
        }
    }

    /**
     * Restores the seeded store and empties the outbox. Then sets up the device as a phone would be: the ANDROID_ID
     * it has, and the manifest's content providers (Picasso's, Firebase's), which Robolectric does not start.
     */
    @SuppressWarnings("unchecked")
    public static void reset() throws Exception {
        start();
        Context app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID means every test reads the same device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2a9c0d13e4b678");
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            // Each provider in the manifest is built by class name and attached with its
            // ProviderInfo.
            Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(info.name)).create(info);
        }
        // The reply is read and ignored, which also makes the test wait until the reset has
        // finished.
        request(System.getProperty("amar.backend.root") + "/__reset", "");
    }

    /** The seeded super admin's phone, password and PIN. */
    public static final String PHONE = "01700000000", PASSWORD = "admin123", PIN = "123456";

    /** Signs the seeded admin in through the stand-in and keeps the session as LoginActivity's completeLogin does. */
    public static JSONObject signIn(Context context) throws Exception {
        // The device_id is the one DeviceInfoCollector reports, so the server records the same
        // device the app would send.
        JSONObject data = post("super_admin_login", "mobile", PHONE, "pin", PIN, "password", PASSWORD,
                "device_id", new DeviceInfoCollector(context).getDeviceId()).getJSONObject("data");
        JSONObject user = data.getJSONObject("super_admin_user");
        SharedPrefManager prefs = SharedPrefManager.getInstance(context);
        // The token and user fields stored here are the session that the screens' later requests
        // use.
        prefs.setAdminLogin(true, user.getString("user_id"), user.getString("name"), user.getString("email"), PHONE,
                user.getString("domain_name"), data.getString("token"));
        prefs.setFirstLoginDone(true, PHONE, user.getString("user_id"), user.getString("email"));
        return data;
    }

    /** Posts one action as the app does and returns the JSON reply. */
    public static JSONObject post(String action, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        // Arguments come as key and value pairs; an odd count throws on the last key. Each part is
        // URL-encoded and joined with "&", e.g. ("mobile","0170","pin","12") gives
        // "mobile=0170&pin=12".
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(keysAndValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        // A reply that is not a JSON object throws JSONException.
        return new JSONObject(request(System.getProperty("amar.base_url") + action, body.toString()));
    }

    /** What the stand-in has stored: table name -> array of rows. */
    public static JSONObject store() throws Exception {
        File file = new File(System.getProperty("amar.backend.data"), "store.json");
        // The file is read fresh on every call, so the result reflects all writes made so far.
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** The messages the stand-in's SMS gateway and mail server have sent, oldest first. */
    public static List<JSONObject> outbox() throws Exception {
        List<JSONObject> messages = new ArrayList<>();
        File file = new File(System.getProperty("amar.backend.data"), "outbox.jsonl");
        // A missing outbox file means nothing was sent yet, so the list is empty.
        if (!file.exists()) return messages;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            // Blank lines are skipped; every other line is one JSON message.
            if (!line.trim().isEmpty()) messages.add(new JSONObject(line));
        }
        return messages;
    }

    /** Runs the main looper until the condition holds (Volley answers arrive on it), for at most twenty seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses wall-clock time. Each round idles the looper, checks the condition,
        // then sleeps 20 ms so the network threads can make progress.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The condition is checked before the deadline, so a condition that turns true at the
            // last moment still passes.
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            Thread.sleep(20);
        }
    }

    /**
     * Waits until every Volley dispatcher is idle and the main looper has run the answers they handed it. Each test
     * calls it last: Robolectric runs the main looper while it sets up the next test, before that one has an
     * application, so a late answer that changes a view would fail there when the view is measured.
     */
    public static void drain() throws InterruptedException {
        waitFor(() -> {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // Volley's dispatchers keep their queues in fields named mQueue and mCacheQueue,
                // which are read by reflection.
                String queue = thread instanceof NetworkDispatcher ? "mQueue"
                        : thread instanceof CacheDispatcher ? "mCacheQueue" : null;
                // A dispatcher counts as busy unless it is WAITING on its queue and that queue is
                // empty.
                if (queue != null && (thread.getState() != Thread.State.WAITING
                        || !ReflectionHelpers.<BlockingQueue<?>>getField(thread, queue).isEmpty())) return false;
            }
            // The main looper must also be idle, so the answers the dispatchers handed it have
            // already run.
            return shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    /** Saves a picture of the view under target/screens (needs the native graphics mode). */
    public static void screenshot(View view, String name) throws Exception {
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        // Width and height are at least 1 because createBitmap rejects a zero size, which an
        // unlaid-out view would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String request(String url, String body) throws Exception {
        // Every call is a form-encoded POST. The reply's lines are concatenated without newlines,
        // and a non-2xx status makes getInputStream throw.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(),
                StandardCharsets.UTF_8))) {
            StringBuilder reply = new StringBuilder();
            for (String line; (line = in.readLine()) != null; ) reply.append(line);
            return reply.toString();
        }
    }
}
