/*
 * Robolectric tests that drive the SubscriptionPlan screen for the Free, Standard, Premium and
 * Enterprise plans. They check its figures against the backend's stored subscription_plans rows.
 * Every test starts from a reset backend and a fresh sign-in, then opens a screen through the
 * drawer or through startPlan. That screen is usable only after waitForPlan sees the plan's name
 * and a real price. Fields are changed through edit dialogs, and each test checks both the stored
 * row, read through plan, and what the screen shows afterwards. tearDown drains the backend after
 * every test.
 */
package com.zalvonia.amarrechargesuperadmin;

import static com.zalvonia.amarrechargesuperadmin.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

/** Plans (SubscriptionPlan with the Free/Standard/Premium/Enterprise screens) and their subscribers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class SubscriptionPlanTest {
    /**
     * Sign-in token, used only by the subscriber test to post a new account as the signed-in super
     * admin.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        // Resetting comes first, so signIn and everything after it run against a freshly reset
        // store.
        Backend.reset();
        token = Backend.signIn(RuntimeEnvironment.getApplication()).getString("token");
    }

    @After
    public void tearDown() throws Exception {
        Backend.drain();
    }

    @Test
    public void eachDrawerEntryShowsItsPlan() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each row is compared as shown text. For Premium, the price must read "1500.0", the
        // duration "90", max users "500" and active users "1", and the custom-domain sentence must
        // contain "enabled".
        String[][] plans = {  // drawer entry, price, duration, max users, active users, custom domain
                {"Free", "0.0", "30", "10", "0", "not available"},
                {"Standard", "500.0", "30", "100", "2", "not available"},
                {"Premium", "1500.0", "90", "500", "1", "enabled"},
                {"Enterprise", "5000.0", "180", "5000", "1", "enabled"}};
        for (String[] plan : plans) {
            // The drawer's "Plan Configuration" entry is clicked on every pass before the plan's
            // own entry, so each plan is reached by the same two-click path.
            clickText(main.findViewById(R.id.recyclerViewMenu), "Plan Configuration");
            clickText(main.findViewById(R.id.recyclerViewMenu), plan[0]);
            // The screen is built from the intent that MainActivity actually started, so it gets
            // whatever extra the drawer entry put there.
            Activity screen = Robolectric.buildActivity(SubscriptionPlan.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            waitForPlan(screen, plan[0]);
            assertEquals(plan[0] + " Plan", ((Toolbar) screen.findViewById(R.id.materialToolbar)).getTitle());
            assertEquals(plan[1], text(screen, R.id.textViewPlanPrice));
            assertEquals(plan[2], text(screen, R.id.textViewPlanDurationDays));
            assertEquals(plan[3], text(screen, R.id.textViewMaxUser));
            assertEquals(plan[4], text(screen, R.id.planActiveUsers));
            // Only a substring is checked because this view holds a whole sentence, as the later
            // edit test shows.
            assertTrue(text(screen, R.id.texviewCustomDomainUse).contains(plan[5]));
            assertEquals("Active", text(screen, R.id.planStatus));
        }
    }

    @Test
    public void editsPlanFieldsAndShowsThemOnTheNextPoll() throws Exception {
        // editPlan expects the message "Enterprise plan updated", so only the Enterprise screen
        // can be edited through it.
        Activity screen = openPlan("enterprise_plan", "Enterprise");
        editPlan(screen, R.id.cardPlanPriceEdit, R.id.etPlanPrice, "7500");
        // A limit of 0 is stored as 0 but shown as "Unlimited" after the poll.
        editPlan(screen, R.id.cardMaxUserCreateEdit, R.id.etMaxUserCreate, "0");
        // The dropdown label "60 Days" is stored as the integer 60. Likewise "Unavailable" becomes
        // custom_domain 0, and ads "Active" becomes 1.
        editPlan(screen, R.id.cardPlanDurationDaysEdit, R.id.dropdownPlanDuration, "60 Days");
        editPlan(screen, R.id.cardCustomDomainUseEdit, R.id.dropdownCustomDomainUse, "Unavailable");
        editPlan(screen, R.id.cardAdsEnabledEdit, R.id.dropdownAdsEnabled, "Active");
        editPlan(screen, R.id.cardPlanStatusEdit, R.id.dropdownPlanStatus, "Inactive");

        // The stored row is checked before any poll, so the save itself wrote it. The screen is
        // only checked after poll.
        JSONObject plan = plan("Enterprise");
        assertEquals(7500.0, plan.getDouble("price"), 0.001);
        assertEquals(0, plan.getInt("max_users"));
        assertEquals(60, plan.getInt("duration_days"));
        assertEquals(0, plan.getInt("custom_domain"));
        assertEquals(1, plan.getInt("ads_enabled"));
        assertEquals("Inactive", plan.getString("status"));

        poll();
        // The poll's answer arrives asynchronously, so the test waits for the price. The remaining
        // fields come from the same answer and are read without waiting.
        Backend.waitFor(() -> "7500.0".equals(text(screen, R.id.textViewPlanPrice)));
        assertEquals("Unlimited", text(screen, R.id.textViewMaxUser));
        assertEquals("60", text(screen, R.id.textViewPlanDurationDays));
        assertEquals("Custom domain support is not available in this plan", text(screen, R.id.texviewCustomDomainUse));
        assertEquals("Active", text(screen, R.id.texviewAdsEnabled));
        assertEquals("Inactive", text(screen, R.id.palnTopStatus));
    }

    @Test
    public void planDialogChecksAndRefusedValue() throws Exception {
        Activity screen = openPlan("standard_plan", "Standard");
        screen.findViewById(R.id.cardPlanPriceEdit).performClick();
        TextView price = ShadowDialog.getLatestDialog().findViewById(R.id.etPlanPrice);
        assertEquals("500.0", price.getText().toString());
        // Saving an unchanged price gives a toast and no request.
        clickDialogButton(R.id.btnPositive);
        assertEquals("No changes made", ShadowToast.getTextOfLatestToast());
        // With an empty field, the dialog stays open and the error is set on the same EditText, so
        // the held reference can still be checked.
        price.setText("");
        clickDialogButton(R.id.btnPositive);
        assertEquals("Enter Plan Price", price.getError().toString());
        clickDialogButton(R.id.btnNegative);

        screen.findViewById(R.id.cardMaxApiCallsPerDayEdit).performClick();
        TextView calls = ShadowDialog.getLatestDialog().findViewById(R.id.etMaxApiCallsPerDay);
        calls.setText("");
        clickDialogButton(R.id.btnPositive);
        assertEquals("Enter Maximum Api Calls Per Day", calls.getError().toString());
        // 10^12 passes the dialog's own check, but the backend refuses it: a failure dialog
        // appears and the stored max_api_calls stays at 1000.
        calls.setText("1000000000000");  // beyond what the stand-in stores
        clickDialogButton(R.id.btnPositive);
        // The failure dialog uses tvTitle and tvMessage, while the success dialog uses txtTitle
        // and txtMessage.
        Backend.waitFor(() -> "Plan Update Failed".equals(dialogText(R.id.tvTitle)));
        assertEquals("Invalid value", dialogText(R.id.tvMessage));
        assertEquals(1000, plan("Standard").getInt("max_api_calls"));
    }

    @Test
    public void activeUsersCardListsThePlansSubscribersWithTheirState() throws Exception {
        // The new account has to land on the Free plan, because Free's active count, 0 in the
        // drawer test, must then become 1.
        Backend.post("create_admin_reseller", "token", token, "name", "Rupa Das", "email", "rupa@newshop.example",
                "phone", "01555000111", "business", "New Shop", "domain", "", "password", "secret1", "pin", "246810",
                "permissions", "{\"recharge\":1}");
        Activity screen = openPlan("free_plan", "Free");
        Backend.waitFor(() -> "1".equals(text(screen, R.id.planActiveUsers)));
        screen.findViewById(R.id.cardPlanActiveUsers).performClick();
        // The list view may not exist until the card is clicked, so null is checked first. Two
        // rows are expected even though only one subscriber is counted as active.
        Backend.waitFor(() -> screen.findViewById(R.id.recyclerViewSubscribeUser) != null
                && ((RecyclerView) screen.findViewById(R.id.recyclerViewSubscribeUser)).getChildCount() == 2);
        RecyclerView list = screen.findViewById(R.id.recyclerViewSubscribeUser);

        // With rows present, the no-subscriber text stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.notSubscribeText).getVisibility());
        // An expired subscriber is listed but not counted on the card. The new account is listed
        // as Active.
        assertEquals("Nasima Begum|01611000004|Expired", row(list, 0));
        assertEquals("Rupa Das|01555000111|Active", row(list, 1));
        assertEquals("Free", ((TextView) list.getChildAt(1).findViewById(R.id.tvPlan)).getText().toString());
    }

    @Test
    public void eachPlanShowsASavedValueAtOnce() throws Exception {
        for (String[] plan : new String[][] {{"free_plan", "Free"}, {"standard_plan", "Standard"},
                {"premium_plan", "Premium"}, {"enterprise_plan", "Enterprise"}}) {
            Activity screen = openPlan(plan[0], plan[1]);
            screen.findViewById(R.id.cardPlanPriceEdit).performClick();
            ((TextView) dialogView(R.id.etPlanPrice)).setText("750");
            clickDialogButton(R.id.btnPositive);
            Backend.waitFor(() -> "Plan Update Successful".equals(dialogText(R.id.txtTitle)));
            assertEquals(750.0, plan(plan[1]).getDouble("price"), 0.001);
            // The new price is shown without any poll, straight from the save.
            assertEquals(plan[1], "750.0", text(screen, R.id.textViewPlanPrice));

            screen.findViewById(R.id.cardPlanPriceEdit).performClick();
            // Reopening the dialog shows the saved 750.0, not the value the screen was opened
            // with.
            assertEquals("750.0", ((TextView) dialogView(R.id.etPlanPrice)).getText().toString());
            clickDialogButton(R.id.btnNegative);
        }
    }

    @Test
    public void eachPlanTakesTheAnswerThatComesAfterItsScreenClosed() throws Exception {
        for (String[] plan : new String[][] {{"free_plan", "Free"}, {"standard_plan", "Standard"},
                {"premium_plan", "Premium"}, {"enterprise_plan", "Enterprise"}}) {
            // The controller is kept so the screen's lifecycle can be ended before the save's
            // answer is handled.
            ActivityController<SubscriptionPlan> controller = startPlan(plan[0], plan[1]);
            // The counter comes from Screens.answers for the plan fragment; the loop waits until
            // it is above zero.
            AtomicInteger answered = answers(controller.get().getSupportFragmentManager()
                    .findFragmentById(R.id.fragmentContainerSubscriptionPlan));
            controller.get().findViewById(R.id.cardPlanPriceEdit).performClick();
            ((TextView) dialogView(R.id.etPlanPrice)).setText("750");
            dialogView(R.id.btnPositive).performClick();
            // The answer is handed over on the main looper, which runs again only once the screen is gone.
            controller.pause().stop().destroy();
            // The answer must still be taken after destroy, and the price must still be stored.
            // The plan name is the assertion message.
            Backend.waitFor(() -> answered.get() > 0);
            assertEquals(plan[1], 750.0, plan(plan[1]).getDouble("price"), 0.001);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static Activity openPlan(String extra, String name) throws Exception {
        // Returns only the activity; callers that need the lifecycle use startPlan.
        return startPlan(extra, name).get();
    }

    /** Starts the plan screen as MainActivity's drawer does and waits for the polled plan. */
    private static ActivityController<SubscriptionPlan> startPlan(String extra, String name) throws Exception {
        // The extra holds keys such as "free_plan", the same values the drawer sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscriptionPlan.class)
                .putExtra("fragment_subscription_plan", extra);
        ActivityController<SubscriptionPlan> screen = Robolectric.buildActivity(SubscriptionPlan.class, intent).setup();
        waitForPlan(screen.get(), name);
        return screen;
    }

    /** Waits for the plan's figures: its name, and a price in place of the layout's "-" or blank. */
    private static void waitForPlan(Activity screen, String name) throws Exception {
        // "-?" matches only "" or "-", so the wait ends once any other price text appears.
        Backend.waitFor(() -> name.equals(text(screen, R.id.textViewPlanName))
                && !text(screen, R.id.textViewPlanPrice).matches("-?"));
    }

    /** Opens a field's edit dialog, enters the value and waits for the success dialog. */
    private static void editPlan(Activity screen, int card, int field, String value) throws Exception {
        screen.findViewById(card).performClick();
        // The latest dialog is the edit dialog just opened by the card click.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(field)).setText(value);
        clickDialogButton(R.id.btnPositive);
        Backend.waitFor(() -> "Plan Update Successful".equals(dialogText(R.id.txtTitle)));
        assertEquals("Enterprise plan updated", dialogText(R.id.txtMessage));
    }

    private static JSONObject plan(String name) {
        // Qualified because this class's own row method shadows the statically imported one of the
        // same name.
        return Screens.row("subscription_plans", "name", name);
    }

    /**
     * Joins name, phone and status with "|", for example "...|01555000111|Active", so a whole row
     * is checked in one comparison.
     */
    private static String row(RecyclerView list, int index) {
        View row = list.getChildAt(index);
        return ((TextView) row.findViewById(R.id.tvName)).getText() + "|" + ((TextView) row.findViewById(R.id.tvPhone))
                .getText() + "|" + ((TextView) row.findViewById(R.id.tvStatus)).getText();
    }
}
