/*
 * Exercises AdsNetwork, whose FRAGMENT extra picks the banner, popup or slider ad list, under
 * Robolectric with native graphics against Backend. Tests list ads, fill the create and update
 * forms through real date pickers, dropdown item clicks and an image pick, then check the dialog
 * text and the ads rows in Backend.store. A row is read from whichever of its three sections is
 * visible, giving strings such as "Get Bonus Live". Later tests check that a screen closed before
 * its answer shows nothing, that a form survives recreation, and that dates go out in Latin digits
 * under a Bengali default locale.
 */
package com.zalvonia.amarrechargesuperadmin;

import static com.zalvonia.amarrechargesuperadmin.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvonia.amarrechargesuperadmin.helpers.SharedPrefManager;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/** Issue 7: banner, interstitial and slider ads (AdsNetwork): list, create, edit and delete against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsNetworkTest {
    /** Per section of item_ads_view: the section, its button text, its Live/Expired text. */
    private static final int[][] SECTIONS = {
            {R.id.bannerAdsView, R.id.bannerAdsButtonText, R.id.adsRunningStatus},
            {R.id.popUpAdsView, R.id.popUpAdsButtonTxt, R.id.popRuningstatus},
            {R.id.sliderAdsView, R.id.sliderAdsButtonTxt, R.id.sliderRunningStatus}};

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        Backend.signIn(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        Backend.drain();
    }

    @Test
    public void eachListShowsItsAdsLiveOrExpired() throws Exception {
        // Each list shows only its own type, and an expired ad is labelled Expired, not hidden.
        assertEquals("Get Bonus Live|Learn More Expired", rows(open("banner")));
        assertEquals("Join Now Live", rows(open("popup")));
        assertEquals("See Rates Live|Shop Now Expired", rows(open("slider")));
    }

    @Test
    public void createBannerAdFromItsList() throws Exception {
        AdsNetwork a = open("banner");
        // Called only to wait until the list has loaded before create is tapped.
        rows(a);
        a.findViewById(R.id.btnCreateNewBannerAds).performClick();
        // The form replaces the list asynchronously, so the test waits until its create button
        // exists.
        Backend.waitFor(() -> a.findViewById(R.id.btnCreateNewAds) != null);
        assertEquals("Create New Banner Ads", text(a, R.id.createNewAdsCardText));
        // Starts today, ends 30 days from now, Medium priority, the picture named ad.
        fillNewAd(a, "Boishakh Offer", "Top Up", 0, 30, "Medium", "ad");
        a.findViewById(R.id.btnCreateNewAds).performClick();

        assertEquals("Ads Create Successful: Boishakh Offer ad created", dialog());
        JSONArray ads = Backend.store().getJSONArray("ads");
        JSONObject ad = ads.getJSONObject(ads.length() - 1);
        // The stored end_date must equal the tag held by the end date field.
        assertEquals("banner|Boishakh Offer|https://amarrecharge.example/offers/boishakh|Top Up|Medium|Active|"
                + a.findViewById(R.id.etEndDate).getTag(), join(ad, "ad_type", "ad_title", "redirect_url", "button_text",
                "priority", "status", "end_date"));
        // The uploaded picture is stored as JPEG.
        assertTrue(isJpeg(ad.getString("banner_image")));

        // Closing the success dialog returns to the list, and the new ad appears after the next
        // poll, behind the two seeded banners.
        press();
        poll(() -> rowsNow(a).contains("Top Up Live"));
        assertEquals("Get Bonus Live|Learn More Expired|Top Up Live", rowsNow(a));
    }

    @Test
    public void editSliderAdFromARowTap() throws Exception {
        // A copy of slider ad 4 taken before the edit, used to show that both dates go back
        // unchanged.
        JSONObject before = ad(4);
        AdsNetwork a = open("slider");
        rows(a);
        // A plain tap on a row opens the update form filled from that ad.
        row(a, 0).performClick();
        Backend.waitFor(() -> a.findViewById(R.id.btnUpdateAds) != null);
        assertEquals("Update Slider Ads", text(a, R.id.createNewAdsCardText));
        assertEquals("bKash Cash-in Rate", text(a, R.id.etAdsTitle));
        type(a, R.id.etAdsTitle, "bKash and Nagad Rates");
        type(a, R.id.etButtonText, "Compare");
        choose(a, R.id.dropdownPriority, "High");
        a.findViewById(R.id.btnUpdateImageCard).performClick();
        pick(a, image("new_slide"));
        a.findViewById(R.id.btnUpdateAds).performClick();

        assertEquals("Ads Update Successful: bKash and Nagad Rates ad updated", dialog());
        JSONObject after = ad(4);
        // Title, button text and priority change, while the ad type and both dates stay as they
        // were.
        assertEquals("bKash and Nagad Rates|Compare|High|slider|" + join(before, "start_date", "end_date"),
                join(after, "ad_title", "button_text", "priority", "ad_type", "start_date", "end_date"));
        assertTrue(isJpeg(after.getString("banner_image")));

        press();
        poll(() -> rowsNow(a).contains("Compare Live"));
    }

    @Test
    public void deletePopupAdAfterConfirm() throws Exception {
        AdsNetwork a = open("popup");
        rows(a);
        // A long press asks for confirmation naming the ad, and the ad is deleted only after the
        // positive button.
        row(a, 0).performLongClick();
        assertEquals("Delete Advertisement: Are you sure you want to permanently delete the advertisement"
                + " \"Become a Reseller\"? This action cannot be undone.", dialog());
        press();
        assertEquals("Ad Delete Successful: Become a Reseller ad deleted", dialog());
        // Ad 3 is gone from the store; after the refresh the popup list is empty and shows the
        // no-data text.
        assertEquals(null, ad(3));
        press();
        RecyclerView list = a.findViewById(R.id.recyclerViewAdsItemShow);
        poll(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.notAppDataText).getVisibility());
    }

    @Test
    public void adChecksAndRefusalShowTheirMessages() throws Exception {
        // The ads as JSON text, compared at the end to show that no refused form sent anything.
        String seeded = Backend.store().getJSONArray("ads").toString();
        AdsNetwork a = open("popup");
        rows(a);
        a.findViewById(R.id.btnCreateNewPopupAds).performClick();
        Backend.waitFor(() -> a.findViewById(R.id.btnCreateNewAds) != null);
        assertEquals("Create New Interstitial Ads", text(a, R.id.createNewAdsCardText));
        // Text with a space is not a URL, so the URL error here differs from the empty-field one
        // checked next.
        type(a, R.id.etRedirectUrl, "amar recharge");
        a.findViewById(R.id.btnCreateNewAds).performClick();
        // Every invalid field gets its own error in one pass, and the missing image is reported by
        // a toast instead.
        assertEquals("Please enter Ad Title|Enter a valid URL|Please enter Button Text|Please select Start Date|"
                + "Please select End Date|Please select Priority|Please select Status", errors(a, R.id.etAdsTitle,
                R.id.etRedirectUrl, R.id.etButtonText, R.id.etStartDate, R.id.etEndDate, R.id.dropdownPriority,
                R.id.dropdownStatus));
        assertEquals("Please select an Ad Image", ShadowToast.getTextOfLatestToast());
        type(a, R.id.etRedirectUrl, "");
        a.findViewById(R.id.btnCreateNewAds).performClick();
        assertEquals("Please enter Redirect URL", errors(a, R.id.etRedirectUrl));

        // Back leaves the form for the list, which must load again before a row is tapped.
        a.onBackPressed();
        rows(a);
        row(a, 0).performClick();
        Backend.waitFor(() -> a.findViewById(R.id.btnUpdateAds) != null);
        type(a, R.id.etAdsTitle, " ");
        type(a, R.id.etRedirectUrl, "join now");
        type(a, R.id.etButtonText, "");
        a.findViewById(R.id.btnUpdateAds).performClick();
        // The update form uses a slightly different URL message than the create form.
        assertEquals("Please enter Ad Title|Enter valid URL|Please enter Button Text",
                errors(a, R.id.etAdsTitle, R.id.etRedirectUrl, R.id.etButtonText));
        assertEquals(seeded, Backend.store().getJSONArray("ads").toString());

        a.onBackPressed();
        rows(a);
        // Deletes ad 3 directly on the server, so the screen's own delete of the row it still
        // lists gets the not-found refusal.
        Backend.post("ads_delete_request", "token", SharedPrefManager.getInstance(a).getToken(), "ads_id", "3");
        row(a, 0).performLongClick();
        press();
        assertEquals("Become a Reseller Ad Delete Failed: Ad not found", dialog());
    }

    @Test
    public void adButtonWithNoAppForItsLinkSaysSo() throws Exception {
        AdsNetwork a = open("banner");
        rows(a);
        // No installed app opens the ad's link, so starting one fails as it would on a device.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row(a, 0).findViewById(R.id.btnBannerAds).performClick();
        assertEquals("No app found to open this link", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAdFormBeingFilledOutlivesARotation() throws Exception {
        ActivityController<AdsNetwork> screen = screen("banner");
        rows(screen.get());
        screen.get().findViewById(R.id.btnCreateNewBannerAds).performClick();
        Backend.waitFor(() -> screen.get().findViewById(R.id.btnCreateNewAds) != null);
        type(screen.get(), R.id.etAdsTitle, "Boishakh Offer");
        // recreate destroys and builds the activity again, so the form, its title and the typed
        // text have to come back from saved state.
        AdsNetwork after = screen.recreate().get();
        assertEquals("Create New Banner Ads", text(after, R.id.createNewAdsCardText));
        assertEquals("Boishakh Offer", text(after, R.id.etAdsTitle));
    }

    @Test
    public void deletedAdLeavesItsListOnceTheServerConfirms() throws Exception {
        // The rows expected after each delete: the rest of that list, or nothing for the popup
        // list, which held one ad.
        String[][] lists = {{"banner", "Learn More Expired"}, {"popup", ""}, {"slider", "Shop Now Expired"}};
        for (String[] list : lists) {
            AdsNetwork a = open(list[0]);
            rows(a);
            row(a, 0).performLongClick();
            press();
            assertTrue(dialog().startsWith("Ad Delete Successful: "));
            press();
            // Waits until the list drops the row once the server confirms the delete.
            Backend.waitFor(() -> rowsNow(a).equals(list[1]));
        }
    }

    @Test
    public void deleteAnsweredAfterLeavingAListShowsNothing() throws Exception {
        for (String list : new String[] {"banner", "popup", "slider"}) {
            ActivityController<AdsNetwork> screen = screen(list);
            rows(screen.get());
            row(screen.get(), 0).performLongClick();
            // Closes each list screen between confirming the delete and its answer.
            leaveBeforeTheAnswer(screen, R.id.btnPositive);
        }
    }

    @Test
    public void createOrUpdateAnsweredAfterLeavingTheFormShowsNothing() throws Exception {
        ActivityController<AdsNetwork> screen = screen("banner");
        AdsNetwork a = screen.get();
        rows(a);
        a.findViewById(R.id.btnCreateNewBannerAds).performClick();
        Backend.waitFor(() -> a.findViewById(R.id.btnCreateNewAds) != null);
        fillNewAd(a, "Boishakh Offer", "Top Up", 0, 30, "Medium", "ad");
        leaveBeforeTheAnswer(screen, R.id.btnCreateNewAds);

        ActivityController<AdsNetwork> edit = screen("slider");
        rows(edit.get());
        row(edit.get(), 0).performClick();
        Backend.waitFor(() -> edit.get().findViewById(R.id.btnUpdateAds) != null);
        type(edit.get(), R.id.etAdsTitle, "bKash and Nagad Rates");
        leaveBeforeTheAnswer(edit, R.id.btnUpdateAds);
        // The update still reached the server although the screen closed before the answer.
        assertEquals("bKash and Nagad Rates", ad(4).getString("ad_title"));
    }

    @Test
    public void datesAreSentInLatinDigitsWhateverTheLanguage() throws Exception {
        Locale language = Locale.getDefault();
        // Bengali as the default locale, so any digits formatted with the default locale would
        // come out in Bengali script; the finally block puts the old locale back for other tests.
        Locale.setDefault(new Locale("bn"));
        try {
            AdsNetwork a = open("slider");
            rows(a);
            a.findViewById(R.id.btnCreateNewSliderAds).performClick();
            Backend.waitFor(() -> a.findViewById(R.id.btnCreateNewAds) != null);
            fillNewAd(a, "Pohela Boishakh Rates", "See Offer", 1, 20, "Low", "boishakh");
            a.findViewById(R.id.btnCreateNewAds).performClick();
            assertEquals("Ads Create Successful: Pohela Boishakh Rates ad created", dialog());
            JSONArray ads = Backend.store().getJSONArray("ads");
            JSONObject created = ads.getJSONObject(ads.length() - 1);
            // Start 1 day and end 20 days from today, each in yyyy-MM-dd HH:mm:ss with Latin
            // digits; the assertion message is the date that was actually sent.
            assertTrue(created.getString("start_date"), sentOn(1, created.getString("start_date")));
            assertTrue(created.getString("end_date"), sentOn(20, created.getString("end_date")));
            press();

            JSONObject before = ad(4);
            rows(a);
            row(a, 0).performClick();
            Backend.waitFor(() -> a.findViewById(R.id.btnUpdateAds) != null);
            // Only the end date changes, and the stored start date must stay as it was.
            pickDate(a, R.id.etEndDate, 45);
            a.findViewById(R.id.btnUpdateAds).performClick();
            assertEquals("Ads Update Successful: bKash Cash-in Rate ad updated", dialog());
            assertEquals(before.getString("start_date"), ad(4).getString("start_date"));
            assertTrue(ad(4).getString("end_date"), sentOn(45, ad(4).getString("end_date")));
        } finally {
            Locale.setDefault(language);
        }
    }

    // ------------------------------------------------------------------ helpers

    private static AdsNetwork open(String fragment) {
        return screen(fragment).get();
    }

    private static JSONObject ad(int id) {
        // Returns null when no ad has that id, which the delete test relies on.
        return Screens.row("ads", "id", id);
    }

    /** Waits for the list to fill from the polled data; its rows as "button text Live/Expired", joined by "|". */
    private static String rows(Activity a) throws InterruptedException {
        Backend.waitFor(() -> ((RecyclerView) a.findViewById(R.id.recyclerViewAdsItemShow)).getAdapter().getItemCount() > 0);
        return rowsNow(a);
    }

    private static String rowsNow(Activity a) {
        RecyclerView list = laidOut(a);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each visible section of a list item adds one "button text status" entry.
            for (int[] section : SECTIONS) {
                View row = list.getChildAt(i);
                if (row.findViewById(section[0]).getVisibility() == View.VISIBLE) {
                    rows.add(((TextView) row.findViewById(section[1])).getText() + " "
                            + ((TextView) row.findViewById(section[2])).getText());
                }
            }
        }
        return String.join("|", rows);
    }

    private static View row(Activity a, int index) {
        return laidOut(a).getChildAt(index);
    }

    private static RecyclerView laidOut(Activity a) {
        return Screens.laidOut((RecyclerView) a.findViewById(R.id.recyclerViewAdsItemShow));
    }

    private static boolean isJpeg(String url) throws Exception {
        byte[] data = stored(url);
        // The first two bytes must be FF D8, the JPEG start-of-image marker.
        return (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
    }

    /** Taps the item in the dropdown's list (a list over the dropdown's own adapter, as its popup shows). */
    private static void choose(Activity a, int id, String item) {
        AutoCompleteTextView dropdown = a.findViewById(id);
        // A new ListView over the dropdown's own adapter serves as the parent passed to
        // onItemClick, and the position is used for the id as well.
        ListView popupList = new ListView(a);
        popupList.setAdapter(dropdown.getAdapter());
        for (int i = 0; i < popupList.getCount(); i++) {
            if (item.equals(popupList.getItemAtPosition(i))) {
                dropdown.getOnItemClickListener().onItemClick(popupList, null, i, i);
            }
        }
        // The click listener must have put the item's text into the dropdown.
        assertEquals(item, dropdown.getText().toString());
    }

    /** Taps a date field and sets the day, some days from today, in the date picker dialog it opens. */
    private static void pickDate(Activity a, int id, int daysFromToday) {
        Calendar day = Calendar.getInstance();
        // Calendar carries over into the next month or year, so 30 days from late in a month lands
        // in the following month.
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        a.findViewById(id).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the field shows the picked date before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the create screen's form: the texts, the start and end days from today, the priority, Active, an image. */
    private static void fillNewAd(Activity a, String title, String button, int start, int end, String priority,
            String picture) {
        type(a, R.id.etAdsTitle, title);
        type(a, R.id.etRedirectUrl, "https://amarrecharge.example/offers/boishakh");
        type(a, R.id.etButtonText, button);
        pickDate(a, R.id.etStartDate, start);
        pickDate(a, R.id.etEndDate, end);
        choose(a, R.id.dropdownPriority, priority);
        choose(a, R.id.dropdownStatus, "Active");
        a.findViewById(R.id.btnUploadImageCard).performClick();
        pick(a, image(picture));
    }

    private static ActivityController<AdsNetwork> screen(String fragment) {
        Context app = RuntimeEnvironment.getApplication();
        // setup takes the activity through create, start and resume, so the chosen list begins
        // loading.
        return Robolectric.buildActivity(AdsNetwork.class,
                new Intent(app, AdsNetwork.class).putExtra(AdsNetwork.FRAGMENT, fragment)).setup();
    }

    /**
     * Taps the button (in the screen or its dialog) that sends the screen's request, closes the screen before the
     * answer is handled, then waits until it is handled (Volley finishes a request after its callback) and checks
     * that the closed screen showed nothing more.
     */
    private static void leaveBeforeTheAnswer(ActivityController<AdsNetwork> screen, int button) throws Exception {
        Fragment shown = screen.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainerAdsNetwork);
        // The wait below ends once this counter for the fragment on screen goes above zero,
        // meaning the request's answer has been handled.
        AtomicInteger handled = answers(shown);
        // When the button is not on the screen itself, it is looked up in the latest dialog, as
        // for a confirmation's positive button.
        View tap = screen.get().findViewById(button);
        (tap != null ? tap : dialogView(button)).performClick();
        // Dialogs shown so far; once the answer is handled the count must be the same.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Pause, stop and destroy in lifecycle order, before the request is answered.
        screen.pause().stop().destroy();
        Backend.waitFor(() -> handled.get() > 0);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /** Whether the date is the day some days from today in the yyyy-MM-dd HH:mm:ss form, in Latin digits. */
    private static boolean sentOn(int daysFromToday, String date) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        // Under Locale.US, %tF gives yyyy-MM-dd for that day; the time part only has to be three
        // two-digit Latin groups, so any time of day matches.
        return date.matches(String.format(Locale.US, "%tF [0-9]{2}:[0-9]{2}:[0-9]{2}", day));
    }
}
