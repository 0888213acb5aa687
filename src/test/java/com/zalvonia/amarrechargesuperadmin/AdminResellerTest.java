/*
 * Drives the admin reseller screens under Robolectric against Backend. Each test starts from
 * Backend.reset and a signed-in session, taps views and dialogs through the Screens helpers, and
 * checks both what the screens show and the rows Backend.store holds afterwards. tearDown drains
 * Backend, so requests still pending end before the next test resets it. The tall h1400dp
 * qualifier gives the lists room to lay out their rows, which are then read by child index.
 */
package com.zalvonia.amarrechargesuperadmin;

import static com.zalvonia.amarrechargesuperadmin.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Admin resellers: create (CreateAdminUser), list and search (MainActivity page 1), detail and edits, balance. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class AdminResellerTest {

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
    public void createsResellerFromTheFabAndListsItOnTheNextPoll() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openResellerPage(main);
        // The FAB starts CreateAdminUser; the test builds that activity from the intent
        // MainActivity actually started, so it gets whatever extras were sent.
        main.findViewById(R.id.fabCart).performClick();
        CreateAdminUser create = Robolectric.buildActivity(CreateAdminUser.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        fillForm(create, "01555000111");
        // Typed with scheme, www and a trailing slash, yet the stored row holds only
        // newshop.example, so the screen cuts them off before sending.
        type(create, R.id.etDomainName, "https://www.newshop.example/");
        create.findViewById(R.id.checkAllPermissions).performClick();
        create.findViewById(R.id.cbBkash).performClick();  // unchecking one clears only it and "all"
        assertFalse(((CheckBox) create.findViewById(R.id.checkAllPermissions)).isChecked());
        assertTrue(((CheckBox) create.findViewById(R.id.cbNagad)).isChecked());
        create.findViewById(R.id.btnRegristration).performClick();

        assertTrue(awaitDialog("Success").startsWith("Admin reseller New Shop created."));
        JSONObject row = reseller("01555000111");
        assertEquals("newshop.example", row.getString("domain_name"));
        assertEquals("New Shop", row.getString("business_name"));
        JSONObject perms = new JSONObject(row.getString("permissions"));
        assertEquals(0, perms.getInt("bkash"));
        assertEquals(1, perms.getInt("nagad"));
        // The permissions column is a JSON string with one 0 or 1 per permission, 14 in all, and
        // unchecked ones are kept as 0.
        assertEquals(14, perms.length());
        clickDialogButton(R.id.btnPositive);
        // Confirming the success dialog starts MainActivity and finishes the create screen.
        assertEquals(MainActivity.class.getName(),
                shadowOf(create).getNextStartedActivity().getComponent().getClassName());
        assertTrue(create.isFinishing());

        // The new reseller appears only after the next poll, which takes the list from the five
        // seeded rows to six.
        poll();
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 6);
        search(main, "01555000111");
        assertEquals("Rupa Das", rowText(list, R.id.txtName));
        // A new reseller shows the Free plan.
        assertEquals("Free", rowText(list, R.id.tvPlan));
    }

    @Test
    public void listSearchesByPhoneOrUserIdAndOpensTheDetail() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening Manage Admin from the side menu must move the pager to page 1, where the
        // reseller list is.
        clickText(main.findViewById(R.id.recyclerViewMenu), "Admin User");
        clickText(main.findViewById(R.id.recyclerViewMenu), "Manage Admin");
        assertEquals(1, ((ViewPager2) main.findViewById(R.id.viewPager)).getCurrentItem());
        RecyclerView list = openResellerPage(main);
        TextView empty = main.findViewById(R.id.tvNoAdminReseller);

        // Search matches the account number as well as the phone.
        search(main, "AD-200004");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Inactive", rowText(list, R.id.tvStatus));
        // A query with no match hides the list and shows the empty text; clearing the query brings
        // all five back.
        search(main, "0999");
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        search(main, "");
        assertEquals(5, list.getAdapter().getItemCount());
        // A phone prefix is enough to match.
        search(main, "01911");
        assertEquals("Sumaiya Akter", rowText(list, R.id.txtName));
        assertEquals("AD-200002", rowText(list, R.id.txtAccountNumber));

        list.getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        AdminResellerDetailActivity detail = Robolectric.buildActivity(AdminResellerDetailActivity.class, intent)
                .setup().get();
        assertEquals("Sylhet Mobile Point", text(detail, R.id.tvTopBusinessName));
        assertEquals("01911000002", text(detail, R.id.tvPhone));
        assertEquals("Standard", text(detail, R.id.tvPlan));
        assertEquals("Active", text(detail, R.id.tvAccountStatus));
        // The balance shows as the plain double text 4320.5, not padded to two decimals.
        assertEquals("4320.5", text(detail, R.id.tvMyBalance));
        assertTrue(((CheckBox) detail.findViewById(R.id.cbAddMoney)).isChecked());
        assertFalse(((CheckBox) detail.findViewById(R.id.cbPrepaidCard)).isChecked());
    }

    @Test
    public void detailSavesEachEditAndAddsMainBalanceOnce() throws Exception {
        AdminResellerDetailActivity detail = openDetail("01911000002");

        // Every field edit saves at once through its own request; the stored row is checked after
        // the success dialog is closed.
        edit(detail, R.id.fullNameEdit, "Sumaiya Begum");
        assertEquals("Admin reseller updated successfully", awaitDialog("Success"));
        clickDialogButton(R.id.btnPositive);
        assertEquals("Sumaiya Begum", reseller("01911000002").getString("name"));

        // The status text is set straight into the dialog's dropdown; Restricted is stored as
        // status 3.
        detail.findViewById(R.id.statusEdit).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dropAccountStatus)).setText("Restricted");
        clickDialogButton(R.id.btnPositive);
        awaitDialog("Success");
        clickDialogButton(R.id.btnPositive);
        assertEquals("Restricted", text(detail, R.id.tvAccountStatus));
        assertEquals(3, reseller("01911000002").getInt("status"));

        // A permission checkbox change is saved only by the profile save button.
        detail.findViewById(R.id.cbPrepaidCard).performClick();
        detail.findViewById(R.id.btnSaveProfile).performClick();
        awaitDialog("Success");
        clickDialogButton(R.id.btnPositive);
        assertEquals(1, new JSONObject(reseller("01911000002").getString("permissions")).getInt("prepaid_card"));

        detail.findViewById(R.id.addMainBalance).performClick();
        Dialog balance = ShadowDialog.getLatestDialog();
        ((TextView) balance.findViewById(R.id.etEditData)).setText("500");
        // The preview updates as the amount is typed: 4320.50 + 500 = 4820.50, shown to two
        // decimals.
        assertEquals("New Main Balance : 4820.50 BDT",
                ((TextView) balance.findViewById(R.id.tvNewBalanceShow)).getText().toString());
        clickDialogButton(R.id.btnPositive);
        awaitDialog("Success");
        clickDialogButton(R.id.btnPositive);
        assertEquals("4820.5", text(detail, R.id.tvMyBalance));
        assertEquals(4820.5, reseller("01911000002").getDouble("balance"), 0.001);
        // The same 500 leaves the super admin's balance: 50000 - 500 = 49500.
        assertEquals(49500.0, Backend.store().getJSONArray("super_admin").getJSONObject(0).getDouble("balance"), 0.001);

        edit(detail, R.id.nidEdit, "1992000000001");  // a later save does not add the amount again
        awaitDialog("Success");
        JSONObject row = reseller("01911000002");
        assertEquals("1992000000001", row.getString("nid"));
        assertEquals(4820.5, row.getDouble("balance"), 0.001);
        assertEquals(49500.0, Backend.store().getJSONArray("super_admin").getJSONObject(0).getDouble("balance"), 0.001);
    }

    @Test
    public void createChecksEachFieldAndShowsTheStandInsRefusal() throws Exception {
        CreateAdminUser create = Robolectric.buildActivity(CreateAdminUser.class).setup().get();
        View register = create.findViewById(R.id.btnRegristration);
        // The first empty field stops the submit with its own error, starting with the name.
        register.performClick();
        assertEquals("Full name required", errors(create, R.id.etName));

        // A seven-digit phone breaks the 11-digit rule while fillForm makes every other field
        // valid.
        fillForm(create, "0155500");
        register.performClick();
        assertEquals("Phone must be 11 digits", errors(create, R.id.etPhone));
        type(create, R.id.etPhone, "01811000001");  // Karim Telecom's phone
        type(create, R.id.etConPassword, "secret2");
        register.performClick();
        assertEquals("Passwords do not match", errors(create, R.id.etConPassword));
        type(create, R.id.etConPassword, "secret1");
        type(create, R.id.etPin, "1234");
        register.performClick();
        assertEquals("PIN must be 6 digits", errors(create, R.id.etPin));
        type(create, R.id.etPin, "246810");
        register.performClick();
        // With every field valid but no permission ticked, the submit is refused by a dialog, not
        // by a field error.
        assertEquals("Permission Required", dialogText(R.id.tvTitle));
        assertEquals("Please select at least one permission", dialogText(R.id.tvMessage));
        clickDialogButton(R.id.btnPositive);

        create.findViewById(R.id.cbRecharge).performClick();
        register.performClick();
        // The duplicate phone is refused by the server in a Failed dialog, and admin_users still
        // holds only the five seeded rows.
        assertEquals("This phone number is already used by another admin", awaitDialog("Failed"));
        assertEquals(5, Backend.store().getJSONArray("admin_users").length());
    }

    @Test
    public void detailEditDialogChecksAndRefusedBalance() throws Exception {
        AdminResellerDetailActivity detail = openDetail("01911000002");
        detail.findViewById(R.id.fullNameEdit).performClick();
        TextView field = ShadowDialog.getLatestDialog().findViewById(R.id.etEditData);
        // An empty value is stopped inside the dialog with a field error, and the dialog stays
        // open.
        field.setText("");
        clickDialogButton(R.id.btnPositive);
        assertEquals("Field cannot be empty", field.getError().toString());
        // Confirming the unchanged name sends nothing and only shows a toast.
        field.setText("Sumaiya Akter");
        clickDialogButton(R.id.btnPositive);
        assertEquals("No changes made", ShadowToast.getTextOfLatestToast());
        clickDialogButton(R.id.btnNegative);

        edit(detail, R.id.smsRateEdit, "0.45 BDT");  // not a number: nothing changes or is sent
        assertEquals("Enter a valid number", ShadowToast.getTextOfLatestToast());
        assertEquals("0.4", text(detail, R.id.tvSmsRate));
        edit(detail, R.id.smsBalanceEdit, "120.0");  // an amount equal to the balance shown is still added
        assertEquals("Admin reseller updated successfully", awaitDialog("Success"));
        clickDialogButton(R.id.btnPositive);
        // The SMS balance edit adds the typed amount to the current one, 120.0 + 120.0 = 240.0,
        // while the rate stays 0.4.
        assertEquals("240.0", text(detail, R.id.tvSMSBalance));
        assertEquals(240.0, reseller("01911000002").getDouble("sms_balance"), 0.001);
        assertEquals(0.4, reseller("01911000002").getDouble("per_sms_rate"), 0.001);

        edit(detail, R.id.addMainBalance, "60000");  // more than the super admin's 50000
        // The refusal comes as an Error dialog and the reseller's balance stays 4320.5.
        assertEquals("Insufficient main balance", awaitDialog("Error"));
        assertEquals(4320.5, reseller("01911000002").getDouble("balance"), 0.001);
    }

    // ---------------------------------------------------------------- helpers

    private static RecyclerView openResellerPage(MainActivity main) throws Exception {
        // The nav item opens the reseller page; the wait ends once the five seeded resellers are
        // in the adapter.
        main.findViewById(R.id.navFavLayout).performClick();
        RecyclerView list = main.findViewById(R.id.rvAdminReseller);
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        return list;
    }

    /**
     * Opens a fresh MainActivity, narrows the list to one phone, and builds the detail screen from
     * the intent that the row tap started.
     */
    private static AdminResellerDetailActivity openDetail(String phone) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openResellerPage(main);
        search(main, phone);
        list.getChildAt(0).performClick();
        return Robolectric.buildActivity(AdminResellerDetailActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
    }

    /**
     * Gives valid values to every field but the domain and the permissions, with the phone as
     * given so a test can make it invalid.
     */
    private static void fillForm(CreateAdminUser create, String phone) {
        type(create, R.id.etName, "Rupa Das");
        type(create, R.id.etEmail, "rupa@newshop.example");
        type(create, R.id.etPhone, phone);
        type(create, R.id.etBusinessName, "New Shop");
        type(create, R.id.etPassword, "secret1");
        type(create, R.id.etConPassword, "secret1");
        type(create, R.id.etPin, "246810");
    }

    private static void edit(AdminResellerDetailActivity detail, int editId, String value) {
        detail.findViewById(editId).performClick();
        ((TextView) dialogView(R.id.etEditData)).setText(value);
        clickDialogButton(R.id.btnPositive);
    }

    /**
     * Idles the main looper so the search filter applies before the list is read.
     */
    private static void search(MainActivity main, String query) {
        type(main, R.id.etSearch, query);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject reseller(String phone) {
        return row("admin_users", "phone", phone);
    }

    /**
     * Reads the first laid-out child, so callers search down to the wanted row first.
     */
    private static String rowText(RecyclerView list, int id) {
        return text(list.getChildAt(0), id);
    }

    /** Waits for the app's result dialog with this title and returns its message. */
    static String awaitDialog(String title) throws Exception {
        // Results come back asynchronously, so this polls until the latest dialog carries the
        // expected title.
        Backend.waitFor(() -> title.equals(dialogText(R.id.tvTitle)));
        return dialogText(R.id.tvMessage);
    }
}
