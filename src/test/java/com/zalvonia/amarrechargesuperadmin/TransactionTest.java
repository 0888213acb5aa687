/*
 * Robolectric tests of TransactionActivity, reached through the drawer's "Transactions" entry.
 * setUp opens it and waits until the adapter holds as many items as the stored transactions array.
 * Search and type-filter results are checked against count, which counts the same array. The
 * receipt test opens a row's dialog and follows its share button to an ACTION_SEND chooser
 * carrying a PNG.
 */
package com.zalvonia.amarrechargesuperadmin;

import static com.zalvonia.amarrechargesuperadmin.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The transaction history (TransactionActivity, drawer "Transactions"): search, type filter, receipt. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransactionTest {

    private TransactionActivity activity;
    private RecyclerView list;
    /**
     * The tests rely on this array keeping its length when a transaction is posted. The history
     * test expects one more item than stored.length().
     */
    private JSONArray stored;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        Backend.signIn(RuntimeEnvironment.getApplication());
        Intent intent = drawer("Transactions", null);
        // The entry must open this activity, not some other screen.
        assertEquals(TransactionActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(TransactionActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.recyclerTransactions);
        stored = Backend.store().getJSONArray("transactions");
        // Waits for the first load so every test starts with the full list.
        Backend.waitFor(() -> list.getAdapter().getItemCount() == stored.length());
    }

    @After
    public void tearDown() throws Exception {
        Backend.drain();
    }

    @Test
    public void historySearchAndTypeFilter() throws Exception {
        // The history follows the polled data: a transaction added to the store shows on the next poll.
        String token = SharedPrefManager.getInstance(activity).getToken();
        // Setting the main balance to 700 adds a transaction that shows as the newest row, "+700.0
        // BDT".
        Backend.post("update_super_admin_profile", "token", token, "field", "Account Main Balance", "value", "700");
        poll();
        Backend.waitFor(() -> list.getAdapter().getItemCount() == stored.length() + 1);
        assertNotNull(find(list.getChildAt(0), "+700.0 BDT"));
        EditText search = activity.findViewById(R.id.etSearch);
        // Lower-case input matches the admin id "AD-200003", so the search ignores case.
        search.setText("ad-200003");
        assertEquals(count("AD-200003", null), list.getAdapter().getItemCount());

        activity.findViewById(R.id.filterList).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Idling the looper lets the sheet's type list bind before its "Refund" entry is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        clickText(sheet.findViewById(R.id.rvTypes), "Refund");
        sheet.findViewById(R.id.btnApplyFilter).performClick();
        // Search and type filter apply together. Only one stored row is a Refund of AD-200003.
        assertEquals(count("AD-200003", "Refund"), list.getAdapter().getItemCount());
        assertEquals(1, list.getAdapter().getItemCount());

        // Clearing the search keeps the Refund filter.
        search.setText("");
        assertEquals(count(null, "Refund"), list.getAdapter().getItemCount());
        Backend.screenshot(activity.getWindow().getDecorView(), "transactions");
        // No match shows the empty text and hides the list.
        search.setText("no such reference");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoTransactions).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void receiptOfARowAndItsShare() throws Exception {
        JSONObject credit = null;
        // Stops at the first Credit row.
        for (int i = 0; i < stored.length() && credit == null; i++) {
            if ("Credit".equals(stored.getJSONObject(i).getString("transaction_type"))) credit = stored.getJSONObject(i);
        }
        assertNotNull(credit);
        ((EditText) activity.findViewById(R.id.etSearch)).setText(credit.getString("reference_id"));
        // Idling lays out the filtered list, so child 0 is the searched row.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(0);
        row.findViewById(R.id.copyIcon).performClick();
        assertEquals("Reference ID copied", ShadowToast.getTextOfLatestToast());

        row.performClick();
        Dialog receipt = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Transaction Details", text(receipt, R.id.tvTitle));
        // Java double formatting, so 700 reads "+700.0 BDT".
        assertEquals("+" + credit.getDouble("amount") + " BDT", text(receipt, R.id.tvAmount));
        assertEquals(credit.getString("super_admin_id"), text(receipt, R.id.tvReceiverUID));
        assertEquals(credit.getString("reference_id"), text(receipt, R.id.tvTrx));
        assertEquals(credit.getDouble("new_balance") + " BDT", text(receipt, R.id.tvNewBalance));
        Backend.screenshot(receipt.getWindow().getDecorView(), "transaction_receipt");

        receipt.findViewById(R.id.btnPositive).performClick();
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT. The PNG is served through the
        // app's provider authority from the external cache, and the dialog closes after sharing.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri png = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zalvonia.amarrechargesuperadmin.provider", png.getAuthority());
        assertTrue(png.getPath().endsWith("/trx_share.png"));
        assertTrue(new File(activity.getExternalCacheDir(), "trx_share.png").length() > 0);
        assertTrue(!receipt.isShowing());
    }

    /** Stored transactions of the admin id (or any) and the type (or any). */
    private int count(String adminId, String type) throws Exception {
        // A null argument matches any value. For example, count("AD-200003", "Refund") is 1.
        int n = 0;
        for (int i = 0; i < stored.length(); i++) {
            JSONObject t = stored.getJSONObject(i);
            if ((adminId == null || adminId.equals(t.getString("admin_id")))
                    && (type == null || type.equals(t.getString("transaction_type")))) n++;
        }
        return n;
    }
}
