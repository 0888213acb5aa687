/*
 * Exercises two MainActivity pages through Robolectric with native graphics, which gives real
 * bitmap encoding, decoding and pixels for the logo test. ProfileFragment is reached from the
 * drawer's "My Profile" row, where the business name, slogan, main balance and logo are edited;
 * NoticeFragment lists announcements that are added, edited and deleted. Each action clicks
 * through the app's dialogs, waits with Backend.waitFor for the reply dialog or toast, and then
 * reads the Backend store. Two tests destroy the activity while a request is in flight and wait on
 * a reply counter, so a late reply must be dropped without changing the outcome. openProfile and
 * openNotices return only once the seeded data shows.
 */
package com.zalvonia.amarrechargesuperadmin;

import static com.zalvonia.amarrechargesuperadmin.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.zalvonia.amarrechargesuperadmin.fragmennts.NoticeFragment;
import com.zalvonia.amarrechargesuperadmin.fragmennts.ProfileFragment;
import com.zalvonia.amarrechargesuperadmin.helpers.SharedPrefManager;
import com.zalvonia.amarrechargesuperadmin.models.SuperAdmin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/** The profile (pager page 3, drawer 110) and the notices (pager page 2) of MainActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileNoticeTest {

    @Before
    public void setUp() throws Exception {
        // Every test expects the seeded admin with a 50000 balance and three announcements, which
        // the reset state supplies.
        Backend.reset();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, failed ones included, because JUnit always calls @After methods.
        Backend.drain();
    }

    @Test
    public void profileShowsTheAdminAndStoresEditsAndTopUp() throws Exception {
        ActivityController<MainActivity> controller = startMain();
        View profile = openProfile(controller.get());
        assertEquals("SA-100001", text(profile, R.id.userId));
        assertEquals("Fast recharge, trusted service, every day.", text(profile, R.id.businessSlogan));
        // The balance shows as the double's plain string form, with one decimal and no grouping.
        assertEquals("50000.0", text(profile, R.id.tvMyBalance));
        // Only the end of this line is fixed, so only its suffix is compared.
        assertTrue(text(profile, R.id.tvIP_Address).endsWith("Device - Samsung ( SM-A546E ) - 14"));

        profile.findViewById(R.id.businesssNameEdit).performClick();
        ((EditText) dialogView(R.id.etEditData)).setText("Amar Recharge BD");
        dialogView(R.id.btnPositive).performClick();
        // The result dialog appears only after the reply; the page's name text is checked after
        // it.
        Backend.waitFor(() -> dialogTitle().equals("Profile Updated"));
        assertEquals("Business Name updated", dialogText(R.id.txtSecTitle));
        assertEquals("Amar Recharge BD", text(profile, R.id.textBusinessName));

        ProfileFragment page = fragment(controller.get(), ProfileFragment.class);
        profile.findViewById(R.id.businessSloganEdit).performClick();  // the dialog holds the whole line
        ((EditText) dialogView(R.id.etEditData)).setText("Recharge in seconds.");
        dialogView(R.id.btnPositive).performClick();
        // Read by reflection straight after the click and before any reply: the page has already
        // split the entered line over its three slogan parts, and joining them gives the line
        // back.
        SuperAdmin edited = ReflectionHelpers.getField(page, "admin");  // the page shows its three slogans again on return
        assertEquals("Recharge in seconds.", edited.firstSlogan() + edited.secondSlogan() + edited.thirdSlogan());
        Backend.waitFor(() -> dialogText(R.id.txtSecTitle).equals("Business Slogan updated"));

        profile.findViewById(R.id.addMainBalance).performClick();
        // The dialog previews with two decimals: 50000 plus the typed 1500 gives 51500.00,
        // recomputed as the text changes.
        assertEquals("Available Main Balance : 50000.00 BDT", dialogText(R.id.tvNewBalanceShow));
        ((EditText) dialogView(R.id.etEditData)).setText("1500");
        assertEquals("New Main Balance : 51500.00 BDT", dialogText(R.id.tvNewBalanceShow));
        dialogView(R.id.btnPositive).performClick();
        // Checked before waiting for the reply, so the page shows the new balance as soon as the
        // dialog is confirmed.
        assertEquals("51500.0", text(profile, R.id.tvMyBalance));
        Backend.waitFor(() -> dialogTitle().equals("Profile Updated"));
        assertEquals("Balance added. New balance 51500.00 BDT", dialogText(R.id.txtSecTitle));

        // The store must agree with the page: new name, balance 51500 and a last transaction of
        // 1500 described as a top-up.
        JSONObject admin = admin();
        assertEquals("Amar Recharge BD", admin.getString("business_name"));
        assertEquals(51500.0, admin.getDouble("balance"), 0.001);
        JSONArray trx = Backend.store().getJSONArray("transactions");
        JSONObject topUp = trx.getJSONObject(trx.length() - 1);
        assertEquals(1500.0, topUp.getDouble("amount"), 0.001);
        assertEquals("Main balance top-up", topUp.getString("description"));
    }

    @Test
    public void pickedLogoIsUploadedStoredAndShownFromItsUrl() throws Exception {
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        View profile = openProfile(main);
        // The camera icon asks for a gallery pick for a result, which the test answers by hand.
        profile.findViewById(R.id.cardCameraIcon).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // The gallery app covers the dashboard and hands back its Uri of the 640x480 photo the user picked.
        Uri photo = Uri.parse("content://com.google.android.apps.photos.contentprovider/-1/1/42/ORIGINAL/NONE/1");
        // A 640x480 photo of one red color, encoded as PNG and registered under the Uri so the
        // content resolver returns its bytes.
        Bitmap picked = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.rgb(200, 30, 60));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picked.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(main.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        // The activity is stopped while the gallery covers it and restarted after the result, as
        // on a device, so the result arrives while the activity is stopped.
        controller.pause().stop();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        controller.restart().resume();

        Backend.waitFor(() -> dialogTitle().equals("Profile Updated"));
        assertEquals("Profile image updated", dialogText(R.id.txtSecTitle));
        String url = admin().getString("logo");
        assertTrue(url.startsWith(System.getProperty("amar.backend.root") + "/files/"));
        try (InputStream in = new URL(url).openStream()) {
            Bitmap served = BitmapFactory.decodeStream(in);
            // The picked 640x480 photo comes back from the server as 512x512.
            assertEquals(512, served.getWidth());
            assertEquals(512, served.getHeight());
        }
        ImageView logo = profile.findViewById(R.id.imageviewLogo);
        Backend.waitFor(() -> {
            Drawable shown = logo.getDrawable();
            return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 512;
        });
        // The center pixel must stay within 12 of the picked red and green, so the logo shows the
        // picked photo.
        int pixel = ((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(256, 256);
        assertTrue(Math.abs(Color.red(pixel) - 200) < 12 && Math.abs(Color.green(pixel) - 30) < 12);
        // The logo URL reaches preferences later than the image shows, hence the wait before that
        // check.
        settle(2000);
        assertEquals(url, SharedPrefManager.getInstance(main).getSuperAdminAppLogo());
    }

    @Test
    public void noticesAreAddedEditedAndDeleted() throws Exception {
        MainActivity main = startMain().get();
        RecyclerView list = openNotices(main);
        assertEquals("Server maintenance", text(row(list, 0), R.id.tvTitle));
        assertEquals("Draft", text(row(list, 0), R.id.tvStatus));

        main.findViewById(R.id.btnAddAnnounsment).performClick();
        ((EditText) dialogView(R.id.etTitle)).setText("Hartal notice");
        ((EditText) dialogView(R.id.etMessage)).setText("Offices close early on Sunday.");
        dialogView(R.id.btnPositive).performClick();
        Backend.waitFor(() -> dialogTitle().equals("Announcement Successful"));
        assertEquals("Announcement published", dialogText(R.id.tvMessage));
        poll();
        // The new notice shows only after a poll; the reply dialog alone does not refresh the
        // list.
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("Hartal notice", text(row(list, 0), R.id.tvTitle));
        assertEquals("Published", text(row(list, 0), R.id.tvStatus));

        row(list, 0).performClick();
        assertEquals("Hartal notice", dialogText(R.id.etTitle));
        ((EditText) dialogView(R.id.etTitle)).setText("Hartal: offices close early");
        ((AutoCompleteTextView) dialogView(R.id.dropStatus)).setText("Draft", false);
        dialogView(R.id.btnPositive).performClick();
        Backend.waitFor(() -> dialogTitle().equals("Announcement Successful"));
        assertEquals("Announcement updated", dialogText(R.id.tvMessage));

        assertEquals("Eid holiday service", text(row(list, 3), R.id.tvTitle));
        row(list, 3).performLongClick();
        assertEquals("Delete Announcement", dialogTitle());
        dialogView(R.id.btnPositive).performClick();
        Backend.waitFor(() -> dialogTitle().equals("Announcement Successful"));
        assertEquals("Announcement deleted", dialogText(R.id.tvMessage));

        JSONArray stored = Backend.store().getJSONArray("announcements");
        assertEquals(3, stored.length());
        JSONObject added = stored.getJSONObject(2);
        assertEquals("Hartal: offices close early", added.getString("title"));
        assertEquals("Offices close early on Sunday.", added.getString("message"));
        assertEquals("0", added.getString("status"));
        poll();
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Hartal: offices close early", text(row(list, 0), R.id.tvTitle));
        assertEquals("Draft", text(row(list, 0), R.id.tvStatus));
    }

    /** The profile and notice dialogs' input checks, and a notice someone else deleted meanwhile. */
    @Test
    public void emptyInputIsRefusedAndAGoneNoticeIsReported() throws Exception {
        // The dialogs stay open on refused input, so the same views are read again after each
        // refusal.
        MainActivity main = startMain().get();
        View profile = openProfile(main);
        profile.findViewById(R.id.businesssNameEdit).performClick();
        dialogView(R.id.btnPositive).performClick();
        // Confirming the unchanged name is refused with a toast, not a field error.
        assertEquals("No changes made", ShadowToast.getTextOfLatestToast());
        EditText value = (EditText) dialogView(R.id.etEditData);
        value.setText("");
        dialogView(R.id.btnPositive).performClick();
        assertEquals("Field cannot be empty", value.getError().toString());
        dialogView(R.id.btnNegative).performClick();

        RecyclerView list = openNotices(main);
        main.findViewById(R.id.btnAddAnnounsment).performClick();
        EditText title = (EditText) dialogView(R.id.etTitle);
        dialogView(R.id.btnPositive).performClick();
        // The title is checked before the message, so the message error shows only once a title is
        // filled in.
        assertEquals("Title required", title.getError().toString());
        title.setText("Hartal notice");
        dialogView(R.id.btnPositive).performClick();
        assertEquals("Message required", ((EditText) dialogView(R.id.etMessage)).getError().toString());
        dialogView(R.id.btnNegative).performClick();

        // The notice is deleted on the server behind the screen's back; row 2, the oldest, is that
        // notice, so deleting it again gets "not found".
        Backend.post("delete_announcement", "token", SharedPrefManager.getInstance(main).getToken(), "id", "1");
        row(list, 2).performLongClick();
        dialogView(R.id.btnPositive).performClick();
        Backend.waitFor(() -> dialogTitle().equals("Announcement Failed"));
        assertEquals("Announcement not found", dialogText(R.id.tvMessage));
    }

    /** A notice change answered after the user left the dashboard is dropped quietly. */
    @Test
    public void noticeChangeAnsweredAfterLeavingIsDropped() throws Exception {
        // The edit reply arrives after the activity is destroyed and must be dropped, while the
        // server still applies the edit to id 3, row 0's notice.
        ActivityController<MainActivity> controller = startMain();
        RecyclerView list = openNotices(controller.get());
        // Counter on the fragment's "api", used to know the late reply has arrived.
        AtomicInteger answered = answers(fragment(controller.get(), NoticeFragment.class), "api");
        row(list, 0).performClick();
        ((EditText) dialogView(R.id.etTitle)).setText("Server maintenance tonight");
        dialogView(R.id.btnPositive).performClick();

        controller.pause().stop().destroy();
        Backend.waitFor(() -> answered.get() > 0);
        assertEquals("Server maintenance tonight", row("announcements", "id", "3").getString("title"));
    }

    /** A top-up that is no number, or one the server refuses, says why and leaves the balance as it was. */
    @Test
    public void topUpThatIsNoNumberOrIsRefusedKeepsTheBalance() throws Exception {
        // "1,500" is refused on the device with a toast and no change; "-500" gets past that parse
        // and is refused only after the server replies, so its toast is awaited.
        View profile = openProfile(startMain().get());
        profile.findViewById(R.id.addMainBalance).performClick();
        ((EditText) dialogView(R.id.etEditData)).setText("1,500");
        dialogView(R.id.btnPositive).performClick();
        assertEquals("Enter a valid amount", ShadowToast.getTextOfLatestToast());
        assertEquals("50000.0", text(profile, R.id.tvMyBalance));

        profile.findViewById(R.id.addMainBalance).performClick();
        ((EditText) dialogView(R.id.etEditData)).setText("-500");
        dialogView(R.id.btnPositive).performClick();
        Backend.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Enter a valid amount", ShadowToast.getTextOfLatestToast());
        assertEquals("50000.0", text(profile, R.id.tvMyBalance));
        profile.findViewById(R.id.addMainBalance).performClick();
        // Reopening the dialog shows the old balance, so neither refusal left a changed balance
        // behind on the page.
        assertEquals("Available Main Balance : 50000.00 BDT", dialogText(R.id.tvNewBalanceShow));
        assertEquals(50000.0, admin().getDouble("balance"), 0.001);
    }

    /** A profile edit the server refuses, answered after the user left the dashboard, is dropped quietly. */
    @Test
    public void profileEditAnsweredAfterLeavingIsDropped() throws Exception {
        // The "-500" top-up is refused by the server only after the activity has gone; the store
        // balance must stay at 50000.
        ActivityController<MainActivity> controller = startMain();
        View profile = openProfile(controller.get());
        AtomicInteger answered = answers(fragment(controller.get(), ProfileFragment.class));
        profile.findViewById(R.id.addMainBalance).performClick();
        ((EditText) dialogView(R.id.etEditData)).setText("-500");
        dialogView(R.id.btnPositive).performClick();

        controller.pause().stop().destroy();
        Backend.waitFor(() -> answered.get() > 0);
        assertEquals(50000.0, admin().getDouble("balance"), 0.001);
    }

    /** Opens "My Profile" from the drawer and returns the profile page once it shows the admin. */
    private static View openProfile(MainActivity main) throws Exception {
        // Row 9 of the drawer menu must be "My Profile"; the assert fails early if the menu order
        // changes.
        View item = row(main.findViewById(R.id.recyclerViewMenu), 9);
        assertEquals("My Profile", text(item, R.id.menuTitle));
        item.findViewById(R.id.mainLayout).performClick();
        // The pause lets the pager settle on page 3 before the profile fragment is looked up.
        settle(1000);
        assertEquals(3, ((ViewPager2) main.findViewById(R.id.viewPager)).getCurrentItem());
        View profile = fragment(main, ProfileFragment.class).requireView();
        // "Amar Recharge" is the seeded business name, so the page has loaded the admin once it
        // shows.
        Backend.waitFor(() -> text(profile, R.id.businesssName).equals("Amar Recharge"));
        return profile;
    }

    /** Opens the notices tab and returns its list once it shows the three seeded notices. */
    private static RecyclerView openNotices(MainActivity main) throws Exception {
        main.findViewById(R.id.navOfferLayout).performClick();
        settle(1000);
        // The pause lets the pager switch before the notice fragment is looked up.
        RecyclerView list = fragment(main, NoticeFragment.class).requireView().findViewById(R.id.reciclerViewAddAnnounsment);
        // Returns only once the three seeded notices are in the adapter.
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 3);
        return list;
    }

    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        // Returns the first fragment of the type the support manager holds and fails with the
        // type's name when none is present.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
