package com.zalvonia.amarrechargesuperadmin;

import static com.zalvonia.amarrechargesuperadmin.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.zalvonia.amarrechargesuperadmin.helpers.DateTimeHelper;
import com.zalvonia.amarrechargesuperadmin.helpers.SharedPrefManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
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
        Backend.signIn(RuntimeEnvironment.getApplication());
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
        assertTrue(all.size() > 1);

        ReportActivity report = open("Today", "Today Report");
        assertEquals("Report Date - " + DateTimeHelper.formatDate(today), text(report, R.id.reportDate));
        assertEquals(String.valueOf(all.size()), text(report, R.id.total_transactions));
        // The seed's four transactions of today (one failed) plus the top-up.
        assertEquals("11000.0 BDT", text(report, R.id.total_credit));
        assertEquals("4300.0 BDT", text(report, R.id.total_debit));
        assertEquals("1", text(report, R.id.failed_transactions));
        assertEquals("1500.0 BDT", text(report, R.id.total_failed_amount));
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
        assertEquals(days.size(), breakdown.getAdapter().getItemCount());
        View first = breakdown.getChildAt(0);
        assertEquals(DateTimeHelper.formatDate(days.first()), ((TextView) first.findViewById(R.id.tvDate)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.total_credit)).getText().toString().matches("Total Credit  -  [0-9.]+ BDT"));
        Backend.screenshot(report.getWindow().getDecorView(), "report_weekly");
    }

    @Test
    public void monthlyReportCoversTheCalendarMonth() throws Exception {
        LocalDate start = LocalDate.now().withDayOfMonth(1), end = start.plusMonths(1).minusDays(1);
        List<String> all = new ArrayList<>();
        TreeSet<String> days = days(start.toString(), end.toString(), all);

        ReportActivity report = open("Monthly", "Monthly Report");
        assertEquals("Report Date\n" + DateTimeHelper.formatDate(start.toString()) + "  to  "
                + DateTimeHelper.formatDate(end.toString()), text(report, R.id.reportDate));
        assertEquals(String.valueOf(all.size()), text(report, R.id.total_transactions));
        assertEquals(all.size(), rows(report, R.id.rvTransactions));
        assertEquals(days.size(), rows(report, R.id.rvDailyBreakdown));
        assertTrue(text(report, R.id.closing_balance).matches("[0-9.]+ BDT"));
    }

    /**
     * The export runs up to android.graphics.pdf.PdfDocument: Robolectric has no native PDF backend (not even in
     * NATIVE graphics mode), so its first startPage throws "document is closed!", the generator returns null and the
     * screen says so. The FileProvider step after it is the one the receipt share uses (TransactionTest).
     */
    @Test
    public void pdfExportStopsAtPdfDocumentUnderRobolectric() throws Exception {
        ReportActivity report = open("Monthly", "Monthly Report");
        report.findViewById(R.id.pdgGenerateView).performClick();
        assertEquals("PDF Generation Failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(report).getNextStartedActivity());
        File[] written = report.getExternalCacheDir().listFiles((dir, name) -> name.endsWith(".pdf"));
        assertEquals(0, written == null ? 0 : written.length);
    }

    @Test
    public void reportWithoutAValidSessionShowsNoData() throws Exception {
        SharedPrefManager prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(0, Backend.post("daily_report", "token", "stale").getInt("status"));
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

    /** Opens the report through MainActivity's drawer (Report, then the sub item) and waits for its figures. */
    private static ReportActivity open(String sub, String title) throws Exception {
        Intent intent = drawer("Report", sub);
        assertEquals(ReportActivity.class.getName(), intent.getComponent().getClassName());
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        assertEquals(title, ((MaterialToolbar) report.findViewById(R.id.materialToolbar)).getTitle().toString());
        Backend.waitFor(() -> !"-".equals(text(report, R.id.total_transactions)));
        return report;
    }

    private static int rows(ReportActivity report, int id) {
        return ((RecyclerView) report.findViewById(id)).getAdapter().getItemCount();
    }

    /** The dates of the stored transactions that lie in start..end, in order. */
    private static TreeSet<String> days(String start, String end, List<String> all) throws Exception {
        JSONArray stored = Backend.store().getJSONArray("transactions");
        for (int i = 0; i < stored.length(); i++) {
            String day = stored.getJSONObject(i).getString("created_at").substring(0, 10);
            if (day.compareTo(start) >= 0 && day.compareTo(end) <= 0) all.add(day);
        }
        return new TreeSet<>(all);
    }
}
