/*
 * Checks ReportActivity's today, weekly and monthly reports against the transactions in the
 * Backend store. Each test first works out its expected figures with days(), then opens the report
 * through MainActivity's drawer with open(), then compares totals, breakdown rows and transaction
 * rows. Native graphics gives real bitmaps for the screenshots and the PDF test. In that test
 * ShadowPdfDocument replaces PdfDocument's page drawing and writing with bitmaps, so the exported
 * file can be decoded and checked. setUp resets the store and signs in before every test; the
 * stale-session test then overwrites that login.
 */
package com.zalvonia.amarrechargesuperadmin;

import static com.zalvonia.amarrechargesuperadmin.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.zalvonia.amarrechargesuperadmin.helpers.DateTimeHelper;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** Today's, weekly and monthly reports (ReportActivity, opened from the drawer) and their PDF export. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportTest {

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        // Signs in before each test, so the reports load with a valid session unless a test
        // replaces it.
        Backend.signIn(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        Backend.drain();
    }

    @Test
    public void todayReportCountsTheStoresTransactionsOfToday() throws Exception {
        String token = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).getToken();
        Backend.post("update_super_admin_profile", "token", token, "field", "Account Main Balance", "value", "1000");
        String today = LocalDate.now().toString();
        JSONArray stored = Backend.store().getJSONArray("transactions");
        JSONObject topUp = stored.getJSONObject(stored.length() - 1);
        List<String> all = new ArrayList<>();
        days(today, today, all);
        // Today must hold seeded transactions besides the top-up, or the totals below would not
        // test the seed.
        assertTrue(all.size() > 1);

        ReportActivity report = open("Today", "Today Report");
        assertEquals("Report Date - " + DateTimeHelper.formatDate(today), text(report, R.id.reportDate));
        assertEquals(String.valueOf(all.size()), text(report, R.id.total_transactions));
        // The seed's four transactions of today (one failed) plus the top-up.
        assertEquals("11000.0 BDT", text(report, R.id.total_credit));
        assertEquals("4300.0 BDT", text(report, R.id.total_debit));
        assertEquals("1", text(report, R.id.failed_transactions));
        assertEquals("1500.0 BDT", text(report, R.id.total_failed_amount));
        // A one-day report has a single breakdown row.
        assertEquals(1, rows(report, R.id.rvDailyBreakdown));
        assertEquals(all.size(), rows(report, R.id.rvTransactions));
        assertNotNull(find(report.findViewById(R.id.rvTransactions), topUp.getString("reference_id")));
        Backend.screenshot(report.getWindow().getDecorView(), "report_today");
    }

    @Test
    public void weeklyReportBreaksTheLastSevenDaysDown() throws Exception {
        LocalDate end = LocalDate.now(), start = end.minusDays(6);
        List<String> all = new ArrayList<>();
        TreeSet<String> days = days(start.toString(), end.toString(), all);

        ReportActivity report = open("Weekly", "Weekly Report");
        assertEquals("Report Date\n" + DateTimeHelper.formatDate(start.toString()) + " to "
                + DateTimeHelper.formatDate(end.toString()), text(report, R.id.reportDate));
        assertEquals(String.valueOf(all.size()), text(report, R.id.total_transactions));
        assertEquals(all.size(), rows(report, R.id.rvTransactions));
        // One breakdown row per day that has transactions, oldest first.
        RecyclerView breakdown = report.findViewById(R.id.rvDailyBreakdown);
        // One breakdown row per distinct day; the TreeSet's first day is the oldest, since ISO
        // date strings sort in date order.
        assertEquals(days.size(), breakdown.getAdapter().getItemCount());
        View first = breakdown.getChildAt(0);
        assertEquals(DateTimeHelper.formatDate(days.first()), ((TextView) first.findViewById(R.id.tvDate)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.total_credit)).getText().toString().matches("Total Credit  -  [0-9.]+ BDT"));
        Backend.screenshot(report.getWindow().getDecorView(), "report_weekly");
    }

    @Test
    public void monthlyReportCoversTheCalendarMonth() throws Exception {
        // From the first of this month to the day before the first of the next: for February in a
        // leap year, Mar 1 minus one day gives Feb 29.
        LocalDate start = LocalDate.now().withDayOfMonth(1), end = start.plusMonths(1).minusDays(1);
        List<String> all = new ArrayList<>();
        TreeSet<String> days = days(start.toString(), end.toString(), all);

        ReportActivity report = open("Monthly", "Monthly Report");
        // This layout puts two spaces around "to", unlike the weekly one.
        assertEquals("Report Date\n" + DateTimeHelper.formatDate(start.toString()) + "  to  "
                + DateTimeHelper.formatDate(end.toString()), text(report, R.id.reportDate));
        assertEquals(String.valueOf(all.size()), text(report, R.id.total_transactions));
        assertEquals(all.size(), rows(report, R.id.rvTransactions));
        assertEquals(days.size(), rows(report, R.id.rvDailyBreakdown));
        assertTrue(text(report, R.id.closing_balance).matches("[0-9.]+ BDT"));
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void pdfExportSavesTheReportAndOpensItThroughTheFileProvider() throws Exception {
        ReportActivity report = open("Monthly", "Monthly Report");
        // The toast carries the saved file's path, which the test cuts out to find the file.
        report.findViewById(R.id.pdgGenerateView).performClick();
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("PDF Saved: "));
        File pdf = new File(toast.substring("PDF Saved: ".length()));
        assertEquals(report.getExternalCacheDir(), pdf.getParentFile());
        assertTrue(pdf.getName(), pdf.getName().matches("Monthly_report_[0-9]+\\.pdf"));
        // The written file holds the generator's drawn A4 pages.
        byte[] written = Files.readAllBytes(pdf.toPath());
        // BitmapFactory decodes the first PNG in the file, which is the first page the shadow
        // wrote; a white copy of it is the blank page to compare against.
        Bitmap first = BitmapFactory.decodeByteArray(written, 0, written.length), blank = first.copy(first.getConfig(), true);
        blank.eraseColor(Color.WHITE);
        // 595x842 is the A4 page size in points that the generator asks for.
        assertEquals(595 + "x" + 842, first.getWidth() + "x" + first.getHeight());
        assertFalse(first.sameAs(blank));

        // The started activity wraps the viewing intent in EXTRA_INTENT, so the view intent is
        // read out of it.
        Intent view = shadowOf(report).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW + " application/pdf", view.getAction() + " " + view.getType());
        assertEquals("com.zalvonia.amarrechargesuperadmin.provider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("/" + pdf.getName()));
        // The viewer gets read access to the content Uri only through this grant flag.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void reportWithoutAValidSessionShowsNoData() throws Exception {
        SharedPrefManager prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
        // A login with the stale token: the reports' requests fail, the total stays "-" and the
        // PDF button only repeats the toast, starting nothing.
        prefs.setAdminLogin(true, "SA-100001", "x", "x", Backend.PHONE, "x", "stale");
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)
                        .putExtra(ReportActivity.FRAGMENT, "today")).setup().get();
        Backend.waitFor(() -> "No data found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("-", text(report, R.id.total_transactions));
        report.findViewById(R.id.pdgGenerateView).performClick();
        assertEquals("No data found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(report).getNextStartedActivity());
    }

    /**
     * Opens the report through MainActivity's drawer (Report, then the sub item) and waits for its figures: the total
     * starts as "-" on today's layout and empty on the others.
     */
    private static ReportActivity open(String sub, String title) throws Exception {
        Intent intent = drawer("Report", sub);
        assertEquals(ReportActivity.class.getName(), intent.getComponent().getClassName());
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        assertEquals(title, ((MaterialToolbar) report.findViewById(R.id.materialToolbar)).getTitle().toString());
        // The pattern "-?" matches both "-" and the empty string, so the wait ends once either
        // starting value is replaced by a figure.
        Backend.waitFor(() -> !text(report, R.id.total_transactions).matches("-?"));
        return report;
    }

    private static int rows(ReportActivity report, int id) {
        // Counts adapter items, not laid-out children, so rows off screen are counted too.
        return ((RecyclerView) report.findViewById(id)).getAdapter().getItemCount();
    }

    /** The dates of the stored transactions that lie in start..end, in order. */
    private static TreeSet<String> days(String start, String end, List<String> all) throws Exception {
        JSONArray stored = Backend.store().getJSONArray("transactions");
        for (int i = 0; i < stored.length(); i++) {
            // The first ten characters of created_at are its yyyy-mm-dd date; as ISO strings they
            // compare in date order, so plain string comparison tests the range.
            String day = stored.getJSONObject(i).getString("created_at").substring(0, 10);
            if (day.compareTo(start) >= 0 && day.compareTo(end) <= 0) all.add(day);
        }
        // all keeps one entry per transaction, so its size is the transaction count, while the set
        // holds each day once, in order.
        return new TreeSet<>(all);
    }

    /** The part the host lacks: PdfDocument's pages draw into bitmaps, and writeTo writes the drawn pages as PNGs. */
    @Implements(PdfDocument.class)
    public static class ShadowPdfDocument {
        /**
         * Pages of one document in the order they were started, kept until writeTo.
         */
        private final List<Bitmap> pages = new ArrayList<>();

        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
            // Each page is a white bitmap of the size its PageInfo asks for.
            Bitmap page = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
            page.eraseColor(Color.WHITE);
            pages.add(page);
            // The Page is built through its non-public constructor around a Canvas on that bitmap,
            // so the generator's drawing lands in the bitmap.
            return ReflectionHelpers.callConstructor(PdfDocument.Page.class, ClassParameter.from(Canvas.class,
                    new Canvas(page)), ClassParameter.from(PdfDocument.PageInfo.class, info));
        }

        @Implementation
        protected void finishPage(PdfDocument.Page page) {
        }

        @Implementation
        protected void writeTo(OutputStream out) {
            // Pages are written back to back as PNGs; a decoder reading the stream gets the first
            // page.
            for (Bitmap page : pages) page.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
