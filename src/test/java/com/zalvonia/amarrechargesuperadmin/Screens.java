/*
 * Static helpers that the Robolectric screen tests share. They read and tap views, lists and
 * dialogs, drive the main looper's fake clock, hand picker results and served content back to
 * activities, and read rows and files from Backend's store. Most taps are followed by an idle of
 * the main looper, so that posted work has run before the test reads the screen. The waiting
 * helpers wrap Backend.waitFor and advance the clock on each check, so polling screens and
 * animations move forward while a condition is awaited. The store readers turn JSON failures into
 * AssertionError, so their callers need not declare them.
 */
package com.zalvonia.amarrechargesuperadmin;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Test support shared by the screen tests: reading and tapping views and dialogs, the clock, pickers, the store. */
public final class Screens {
    /**
     * Never instantiated; every member is static.
     */
    private Screens() {}

    // ------------------------------------------------------------------ views

    /** The text of the view with the id; "" where there is none (yet). */
    static String text(Activity a, int id) {
        // The cast of a missing view is a cast of null, so the private overload can turn it into
        // "". A view with the id that is not a TextView throws ClassCastException instead.
        return text((TextView) a.findViewById(id));
    }

    /** The text of the view with the id under parent; "" where there is none. */
    static String text(View parent, int id) {
        return text((TextView) parent.findViewById(id));
    }

    /** The text of the view with the id in the dialog; "" where there is none. */
    static String text(Dialog dialog, int id) {
        return text((TextView) dialog.findViewById(id));
    }

    private static String text(TextView view) {
        // This null check is the only source of the "" result, for example for a field that a
        // dialog has not inflated yet.
        return view == null ? "" : view.getText().toString();
    }

    /** Types the value into the field, as the user would. */
    static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    /** The errors the fields show ("null" where none), joined by "|". */
    static String errors(Activity a, int... ids) {
        List<String> errors = new ArrayList<>();
        // String.valueOf turns a missing error into "null". Two fields, the first showing
        // "Required" and the second nothing, give "Required|null". An id with no view throws here,
        // because getError is called on null.
        for (int id : ids) errors.add(String.valueOf(((TextView) a.findViewById(id)).getError()));
        return String.join("|", errors);
    }

    /** The first TextView under view that shows the text, or null. */
    static View find(View view, String text) {
        // contentEquals compares the whole character sequence, so only an exact full match counts,
        // never a substring. The search is depth first in child order, so the first match in that
        // order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the clickable view around the first TextView under root that shows the text, then lets it settle. */
    static void clickText(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        // Runs whatever the click posted, so the caller sees the result at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Measures and lays the list out on a tall screen, so that its rows exist. */
    static RecyclerView laidOut(RecyclerView list) {
        // An exact 1080 by 20000 pixel measure makes the RecyclerView create holders for many rows
        // in one layout pass. Without a measure and layout, a list in a test view has no children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** Scrolls the list to the row, as the user would, and returns it. */
    static View row(RecyclerView list, int position) {
        // The scroll only takes effect on the next layout pass, which the idle runs. Before that,
        // findViewHolderForAdapterPosition has no holder for an off-screen row.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    // ------------------------------------------------------------------ dialogs

    /** The view with the id in the newest dialog. */
    static View dialogView(int id) {
        // getLatestDialog is the newest dialog created, whether or not it is still showing.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** The text of the view with the id in the dialog on screen; "" where there is none. */
    static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Unlike dialogView, a dismissed dialog reads as "", so waits on its text end only while
        // it is on screen.
        View view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    /** The title of the newest dialog: PremiumDialog's showDialog or showSuccessDialog. */
    static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) return "";
        TextView title = dialog.findViewById(R.id.tvTitle);
        // Falls back to txtTitle, the title id the other dialog layout uses. tvTitle is tried
        // first.
        if (title == null) title = dialog.findViewById(R.id.txtTitle);
        return title == null ? "" : title.getText().toString();
    }

    /** Waits for a PremiumDialog (title and message) and returns "title: message". */
    static String dialog() throws InterruptedException {
        Backend.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Requiring tvTitle skips edit dialogs and the other title layout, so the wait ends
            // only on the title-and-message dialog.
            return d != null && d.isShowing() && d.findViewById(R.id.tvTitle) != null;
        });
        // A refused login, for example, reads "Login Failed: Invalid phone number or PIN".
        return dialogText(R.id.tvTitle) + ": " + dialogText(R.id.tvMessage);
    }

    /** Taps the button with the id in the newest dialog, then lets it settle. */
    static void clickDialogButton(int id) {
        dialogView(id).performClick();
        // Idles after the tap, so the dialog's handler and anything it posts have run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the positive button of the dialog on screen. */
    static void press() {
        clickDialogButton(R.id.btnPositive);
    }

    // ------------------------------------------------------------------ the clock

    /** Lets the main looper run through the next milliseconds (frames, animations, delayed posts). */
    static void settle(long millis) {
        // idleFor moves the fake clock forward by that much and runs every task that falls due on
        // the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the 5-second polls of every open screen's MainViewModel run once. */
    static void poll() {
        // Advances exactly 5000 ms, so work posted with that delay runs once; anything posted with
        // a longer delay does not.
        settle(5000);
    }

    /** Lets the screens' 5 s polls run (advancing the clock) until the condition holds. */
    static void poll(BooleanSupplier condition) throws InterruptedException {
        // The clock moves 500 ms before every check, so ten checks span one 5-second period. At
        // least 500 ms pass even when the condition already holds.
        Backend.waitFor(() -> {
            settle(500);
            return condition.getAsBoolean();
        });
    }

    /** Like Backend.waitFor, but lets frames run too, so that lists lay out and animations end. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        Backend.waitFor(() -> {
            // Moves only 20 ms per check, about a frame, so waits stay short in fake time.
            settle(20);
            return condition.getAsBoolean();
        });
    }

    /**
     * Counts the answers that the Volley queue behind the screen's or fragment's apiManager has handed over; Volley
     * counts a request once its callback has run, also when the screen is gone and nothing shows it.
     */
    static AtomicInteger answers(Object owner) {
        return answers(owner, "apiManager");
    }

    /** The same, for an owner that keeps its ApiManager in the named field. */
    static AtomicInteger answers(Object owner, String field) {
        // Reads private fields by name through reflection, so renaming apiManager, apiRequest or
        // requestQueue breaks these tests only at run time.
        Object manager = ReflectionHelpers.getField(owner, field);
        AtomicInteger answers = new AtomicInteger();
        // Form posts go through its ApiRequest's queue, uploads through the manager's own.
        for (Object sender : new Object[] {manager, ReflectionHelpers.getField(manager, "apiRequest")}) {
            RequestQueue queue = ReflectionHelpers.getField(sender, "requestQueue");
            // The listener stays registered for the life of the queue and adds one per finished
            // request.
            queue.addRequestFinishedListener(request -> answers.incrementAndGet());
        }
        return answers;
    }

    // ------------------------------------------------------------------ screens

    /** Signs the seeded admin in and opens the dashboard, as LoginActivity does, until its first data arrived. */
    static ActivityController<MainActivity> startMain() throws Exception {
        // The session is stored before the activity is built, so MainActivity starts already
        // signed in.
        Backend.signIn(RuntimeEnvironment.getApplication());
        // setup() runs the activity through create, start, resume and visible.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TextView name = main.get().findViewById(R.id.nameTextView);
        // Waits until the dashboard shows the seeded admin's name, which appears only once the
        // first data reply is shown.
        until(() -> name.getText().toString().equals("Rahim Uddin"));
        return main;
    }

    /** Taps the drawer item of MainActivity (and then its sub item, if any) and returns the Intent it started. */
    static Intent drawer(String item, String sub) {
        // Granted before the activity is built, so its setup already sees the permission held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView menu = main.findViewById(R.id.recyclerViewMenu);
        clickText(menu, item);
        if (sub != null) clickText(menu, sub);
        // Returns the oldest started intent not yet read, or null if the taps started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Hands the uri to the screen's pending picker as the system would on a pick; returns the picker's intent. */
    static Intent pick(Activity a, Uri uri) {
        // Takes the oldest unanswered start for a result. If the screen started something else for
        // a result first, that request is the one answered.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        // Delivers RESULT_OK with the uri as data, the shape a picker's result has.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
        return request.intent;
    }

    /** A PNG the test makes, served at a photo app's content uri as a gallery pick returns it. */
    static Uri image(String name) {
        // A 96 by 48 bitmap in one solid color. PNG is lossless, so quality 100 has no effect on
        // the bytes.
        Bitmap bitmap = Bitmap.createBitmap(96, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff1e88e5);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The name becomes the last path segment of the content uri.
        return serve("content://com.google.android.apps.photos.contentprovider/0/1/" + name, png.toByteArray());
    }

    /** Serves the bytes at the content uri, as the provider behind a picker's result would (read once). */
    static Uri serve(String uri, byte[] data) {
        Uri content = Uri.parse(uri);
        // A single ByteArrayInputStream is registered, so a second open gets the already consumed
        // stream.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(content, new ByteArrayInputStream(data));
        return content;
    }

    // ------------------------------------------------------------------ the stand-in's store

    /** The stand-in's stored row of the table whose key has the value, or null. */
    static JSONObject row(String table, String key, Object value) {
        try {
            // Backend.store() maps each table name to a JSON array of its rows.
            JSONArray rows = Backend.store().getJSONArray(table);
            for (int i = 0; i < rows.length(); i++) {
                // Both sides are compared as strings, so a value of 5 matches 5 stored as a number
                // or as "5". optString gives "" for a missing key, so a value of "" also matches
                // rows that lack the key. The first matching row is returned.
                if (String.valueOf(value).equals(rows.getJSONObject(i).optString(key))) return rows.getJSONObject(i);
            }
            return null;
        } catch (Exception e) {
            // JSON errors, and a missing table, surface as test failures.
            throw new AssertionError(e);
        }
    }

    /** The stored super admin. */
    static JSONObject admin() throws Exception {
        // The first row of the super_admin table is taken as the admin.
        return Backend.store().getJSONArray("super_admin").getJSONObject(0);
    }

    /** The row's values of the keys, joined by "|". */
    static String join(JSONObject row, String... keys) {
        List<String> values = new ArrayList<>();
        // A missing key adds "", so keys a and b, where only a holds "x", give "x|".
        for (String key : keys) values.add(row.optString(key));
        return String.join("|", values);
    }

    /** The bytes of a file the stand-in stored and serves at the url. */
    static byte[] stored(String url) throws Exception {
        // Keeps the text after the last slash, so a url ending in "/files/abc.png" gives
        // "abc.png". A url without a slash is used whole, since -1 plus 1 is 0.
        String name = url.substring(url.lastIndexOf('/') + 1);
        // Reads the file from the files folder under the directory named by the amar.backend.data
        // system property.
        return Files.readAllBytes(Paths.get(System.getProperty("amar.backend.data"), "files", name));
    }
}
