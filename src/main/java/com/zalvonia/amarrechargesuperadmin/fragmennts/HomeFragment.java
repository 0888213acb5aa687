/*
 * Builds the super-admin home dashboard: it inflates the layout and finds its views, then fills in
 * the name, level, balance and admin-user count each time the shared view model emits a non-null
 * value, taking the rows from AppDataManager. Both charts are drawn once per view from values
 * fixed in the code, and the line chart's x axis covers the last ten calendar days ending today. A
 * balance card switches between a tap prompt and the amount: showBalance slides the icon across
 * its parent and schedules hideBalance six seconds later, and a second tap cancels that pending
 * call and hides at once. isBalanceShown and resetRunnable are the state shared by these paths,
 * and they keep at most one auto-hide pending.
 */
package com.zalvonia.amarrechargesuperadmin.fragmennts;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.google.android.material.card.MaterialCardView;
import com.zalvonia.amarrechargesuperadmin.R;
import com.zalvonia.amarrechargesuperadmin.utils.AppDataManager;
import com.zalvonia.amarrechargesuperadmin.utils.MainViewModel;
import com.zalvonia.amarrechargesuperadmin.utils.MainViewModelFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {
    private SwipeRefreshLayout swipeRefreshLayout;
    private LineChart lineChartAdminResellerStatistics;
    BarChart barChartTopResellerbyUsers;
    private MainViewModel viewModel;

    private TextView tvAdminResellers,tvTodayActiveResellers,tvSuperAdminName,superAdminLevel;
    /**
     * Static, so the last loaded balance outlives this fragment instance and is overwritten by
     * every call to loadSuperAdminData.
     */
    public static double myBalance;
    private TextView iconBox;
    private TextView tapText;
    /**
     * Chooses the path a card tap takes. It is set at the start of showBalance and hideBalance
     * rather than when their animations end, so a tap during an animation already reverses it.
     */
    private boolean isBalanceShown = false;
    /**
     * The no-argument constructor binds this Handler to the looper of the thread that builds the
     * fragment. The delayed hide therefore runs on that thread, where touching views is allowed.
     */
    private Handler handler = new Handler();
    /**
     * Holds the pending auto-hide call so that a manual hide, a repeated show or onDestroy can
     * remove it.
     */
    private Runnable resetRunnable;

    private TextView tvBalanceAmount;
    private MaterialCardView balanceCard;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        MainViewModelFactory factory = new MainViewModelFactory(getContext());
        viewModel = new ViewModelProvider(this, factory).get(MainViewModel.class);

        // The observer lives as long as this fragment's view. The callback only uses the non-null
        // signal and reads the rows from the AppDataManager singleton instead.
        viewModel.getLiveData().observe(getViewLifecycleOwner(), data -> {
            // A null emission carries no data, so the views keep what they last showed.
            if (data == null) return;

            // The super-admin rows are loaded before the admin users. If the first call throws,
            // the reseller count is not updated for that emission.
            loadSuperAdminData(AppDataManager.getInstance().getSuper_admins());
            loadAdminUsers(AppDataManager.getInstance().getAdmin_users());
        });


        lineChartAdminResellerStatistics = view.findViewById(R.id.lineChartAdminResellerStatistics);
        barChartTopResellerbyUsers = view.findViewById(R.id.barChartTopResellerbyUsers);
        tvAdminResellers = view.findViewById(R.id.tvAdminResellers);
        tvTodayActiveResellers = view.findViewById(R.id.tvTodayActiveResellers);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        tvSuperAdminName = view.findViewById(R.id.tvName);
        superAdminLevel = view.findViewById(R.id.superAdminLevel);
        iconBox = view.findViewById(R.id.iconBox);
        tapText = view.findViewById(R.id.tvTapForBalance);
        tvBalanceAmount = view.findViewById(R.id.tvBalanceAmount);
        balanceCard = view.findViewById(R.id.cardBalance);

        tvTodayActiveResellers.setText("24");

        setupLineChart();  // Setup line chart with dummy data
        setupBarChartTopResellers();  // Setup bar chart with dummy data

        setupBalanceCard();

        return view;
    }


    /**
     * Each tap toggles the card. When hiding, the scheduled auto-hide is cancelled first so that
     * hideBalance cannot run a second time a few seconds later, after the user may have shown the
     * balance again.
     */
    private void setupBalanceCard() {
        balanceCard.setOnClickListener(v -> {
            if (!isBalanceShown) {
                showBalance();
            } else {
                if (resetRunnable != null) {
                    handler.removeCallbacks(resetRunnable);
                }
                hideBalance();
            }
        });
    }

    private void loadSuperAdminData(JSONArray superAdmins) {
        try {


            // Only the first row is used. An empty array makes getJSONObject(0) throw a
            // JSONException, which is rethrown below as an unchecked RuntimeException.
            JSONObject superAdmin = superAdmins.getJSONObject(0);

            String name = superAdmin.optString("name");
            String level = superAdmin.optString("level");
            // optDouble returns NaN when the key is missing or not numeric, and the text then
            // shows the currency sign followed by NaN.
            double balance = superAdmin.optDouble("balance");

            tvSuperAdminName.setText(name);
            superAdminLevel.setText(level);

            myBalance = balance;

            // The amount is written here while the view may still be hidden, so showBalance only
            // has to reveal it.
            tvBalanceAmount.setText("৳ "+myBalance);


        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

    }

    private void loadAdminUsers(JSONArray admin_users) {
        // A null array and an empty array both display 0. Otherwise the count is the number of
        // rows, with no filtering by content.
        if(admin_users == null || admin_users.length() == 0){
            tvAdminResellers.setText("0");
        }else {
            int resellerCount = admin_users.length();
            tvAdminResellers.setText(String.valueOf(resellerCount));
        }
    }


    private void setupLineChart() {
        // The ten labels line up with the x indices 0 to 9 used below, and index 9 is Today.
        String[] days = getLast10DaysLabelsWithToday(); // setup x axis labels

        int[] active = {150,
                0,
                140,
                300,
                0,
                40,
                200,
                0,
                250,
                0
        };

        int[] inactive = {5,
                0,
                10,
                20,
                0,
                50,
                10,
                0,
                15,
                0
        };

        List<Entry> activeEntries = new ArrayList<>();
        List<Entry> inactiveEntries = new ArrayList<>();

        // The bound of 10 must match the length of both arrays and of days. A shorter array would
        // throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 10; i++) {
            activeEntries.add(new Entry(i, active[i]));
            inactiveEntries.add(new Entry(i, inactive[i]));
        }

        LineDataSet activeSet = new LineDataSet(activeEntries, "Active");
        activeSet.setColor(Color.parseColor("#FF7A00"));
        activeSet.setCircleColor(Color.parseColor("#FF7A00"));
        activeSet.setLineWidth(2f);
        activeSet.setCircleRadius(3f);
        // Only the active line is curved; the inactive line keeps the library's default straight
        // segments.
        activeSet.setMode(LineDataSet.Mode.CUBIC_BEZIER); // Curve

        LineDataSet inactiveSet = new LineDataSet(inactiveEntries, "Inactive");
        inactiveSet.setColor(Color.parseColor("#3FA9F5"));
        inactiveSet.setCircleColor(Color.parseColor("#3FA9F5"));
        inactiveSet.setLineWidth(2f);
        inactiveSet.setCircleRadius(3f);

        LineData lineData = new LineData(activeSet, inactiveSet);
        // Point values are not drawn, so only the axes carry the numbers.
        lineData.setDrawValues(false);

        lineChartAdminResellerStatistics.setData(lineData);
        lineChartAdminResellerStatistics.getDescription().setEnabled(false);
        lineChartAdminResellerStatistics.getLegend().setTextColor(getResources().getColor(R.color.backgroundDark));

        XAxis xAxis = lineChartAdminResellerStatistics.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(getResources().getColor(R.color.backgroundDark));
        // Granularity 1 stops the axis from placing labels at fractional x values.
        // IndexAxisValueFormatter maps each x value to the label at that index, so fractional
        // values would repeat or misplace day labels.
        xAxis.setGranularity(1f);
        xAxis.setLabelRotationAngle(-60f); // rotate -60°
        // Asking for one label per day lets all ten dates appear; the -60 degree rotation keeps
        // them from overlapping.
        xAxis.setLabelCount(days.length);
        xAxis.setValueFormatter(new IndexAxisValueFormatter(days));

        lineChartAdminResellerStatistics.getAxisLeft().setTextColor(getResources().getColor(R.color.backgroundDark));
        lineChartAdminResellerStatistics.getAxisLeft().setDrawGridLines(true);
        lineChartAdminResellerStatistics.getAxisRight().setEnabled(false);

        // invalidate forces a redraw with the new data and axis settings.
        lineChartAdminResellerStatistics.invalidate();
    }


    private void setupBarChartTopResellers() {
        // Dummy data
        Map<String, Integer> resellerMap = new LinkedHashMap<>();
        resellerMap.put("Rahim", 120);
        resellerMap.put("Karim", 80);
        resellerMap.put("Jahid", 95);
        resellerMap.put("Sabrina", 60);
        resellerMap.put("Nasim", 50);
        resellerMap.put("Alim", 40);
        resellerMap.put("Fahim", 35);
        resellerMap.put("Hasan", 30);
        resellerMap.put("Imran", 25);
        resellerMap.put("Ziad", 20);

        // The LinkedHashMap keeps insertion order, and List.sort is stable, so entries with equal
        // counts stay in that order after the descending sort.
        List<Map.Entry<String, Integer>> sortedList = new ArrayList<>(resellerMap.entrySet());
        sortedList.sort((a, b) -> b.getValue().compareTo(a.getValue()));

        ArrayList<BarEntry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();

        // At most ten bars are drawn, the highest counts first. The index i is both the bar's x
        // value and the position of its label, so entries and labels must stay the same length.
        for (int i = 0; i < sortedList.size() && i < 10; i++) {
            Map.Entry<String, Integer> entry = sortedList.get(i);
            entries.add(new BarEntry(i, entry.getValue()));
            labels.add(entry.getKey());
        }

        BarDataSet dataSet = new BarDataSet(entries, "Top Resellers by Users");
        dataSet.setColor(getResources().getColor(R.color.colorPrimary));
        dataSet.setValueTextColor(getResources().getColor(R.color.backgroundDark));

        BarData barData = new BarData(dataSet);
        // A width of 0.6 in x units leaves a gap of 0.4 between neighbouring bars spaced one unit
        // apart.
        barData.setBarWidth(0.6f);

        barChartTopResellerbyUsers.setData(barData);
        barChartTopResellerbyUsers.getDescription().setEnabled(false);
        barChartTopResellerbyUsers.getLegend().setEnabled(false);

        XAxis xAxis = barChartTopResellerbyUsers.getXAxis();
        xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(labels.size());
        xAxis.setTextColor(getResources().getColor(R.color.backgroundDark));
        xAxis.setLabelRotationAngle(-60f);

        barChartTopResellerbyUsers.getAxisLeft().setTextColor(getResources().getColor(R.color.backgroundDark));
        barChartTopResellerbyUsers.getAxisRight().setEnabled(false);
        barChartTopResellerbyUsers.invalidate();
    }



    private String[] getLast10DaysLabelsWithToday() {
        ArrayList<String> daysList = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();

        // Counting i down from 9 to 0 puts the oldest day first. Cloning the calendar each time
        // means every offset is measured from today rather than added up. Calendar.add handles
        // month and year boundaries.
        for (int i = 9; i >= 0; i--) {
            Calendar tempCal = (Calendar) calendar.clone();
            tempCal.add(Calendar.DATE, -i);
            if (i == 0) {
                daysList.add("Today");
            } else {
                daysList.add(sdf.format(tempCal.getTime()));
            }
        }

        return daysList.toArray(new String[0]);
    }


    /**
     * The slide end point is measured at tap time, when the parent and the icon have been laid out
     * and their widths are known.
     */
    private void showBalance() {
        isBalanceShown = true;

        float endTranslationX = getEndTranslationX();

        // ---- 1) Smooth press feedback (tap effect) ----
        iconBox.animate()
                .scaleX(0.95f)
                .scaleY(0.95f)
                .setDuration(80)
                .withEndAction(() -> iconBox.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(80)
                        .start())
                .start();

        // ---- 2) Main slide animation with OvershootInterpolator ----
        ObjectAnimator slide = ObjectAnimator.ofFloat(iconBox, "translationX", 0f, endTranslationX);
        // The OvershootInterpolator moves the icon past its target and then settles it back, which
        // gives the bounce at the end.
        slide.setInterpolator(new OvershootInterpolator(1.2f)); // bounce at end
        slide.setDuration(1000);

        // ---- 3) Elastic bounce scale (stronger) ----
        ObjectAnimator scaleXUp = ObjectAnimator.ofFloat(iconBox, "scaleX", 1f, 1.08f, 1f);
        ObjectAnimator scaleYUp = ObjectAnimator.ofFloat(iconBox, "scaleY", 1f, 1.08f, 1f);
        scaleXUp.setDuration(1000);
        scaleYUp.setDuration(1000);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(slide, scaleXUp, scaleYUp);
        set.start();

        // ---- 4) Fade out the "Tap for balance" text ----
        tapText.animate().alpha(0f).setDuration(250).start();

        // ---- 5) show balance with fade-in ----
        tvBalanceAmount.setVisibility(View.VISIBLE);
        // The alpha is reset to 0 before the fade-in, so the fade starts from fully transparent
        // whatever value an earlier hide left behind.
        tvBalanceAmount.setAlpha(0f);
        tvBalanceAmount.animate().alpha(1f).setDuration(400).start();

        // ---- 6) Auto reset after 6 seconds ----
        if (resetRunnable != null) handler.removeCallbacks(resetRunnable);
        resetRunnable = this::hideBalance;
        // Any earlier pending hide is removed just before this, so repeated shows keep only the
        // newest six-second timer.
        handler.postDelayed(resetRunnable, 6000);

    }

    private void hideBalance() {
        isBalanceShown = false;

        // This recomputes the same end point that showBalance used, so the icon starts its return
        // from where the slide left it, as long as the parent's width has not changed.
        float endTranslationX = getEndTranslationX();

        // 1) smooth tap small bounce (press feel)
        iconBox.animate()
                .scaleX(0.95f)
                .scaleY(0.95f)
                .setDuration(80)
                .withEndAction(() -> iconBox.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(80)
                        .start())
                .start();

        // 2) main return animation
        ObjectAnimator slideBack = ObjectAnimator.ofFloat(iconBox, "translationX", endTranslationX, 0f);
        // The tension of 1.2 matches the outgoing slide, but the return takes 900 ms rather than
        // 1000 ms.
        slideBack.setInterpolator(new OvershootInterpolator(1.2f)); // smooth slowdown with bounce
        slideBack.setDuration(900);

        // 3) elastic return bounce
        ObjectAnimator scaleXUp = ObjectAnimator.ofFloat(iconBox, "scaleX", 1f, 1.05f, 1f);
        ObjectAnimator scaleYUp = ObjectAnimator.ofFloat(iconBox, "scaleY", 1f, 1.05f, 1f);
        scaleXUp.setDuration(900);
        scaleYUp.setDuration(900);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(slideBack, scaleXUp, scaleYUp);
        set.start();

        // 4) hide balance text
        tvBalanceAmount.animate().alpha(0f).setDuration(300).withEndAction(() ->
                tvBalanceAmount.setVisibility(View.GONE)).start();

        // 5) show tap text again
        tapText.animate().alpha(1f).setDuration(400).start();
    }


    /**
     * The result is the parent's inner width minus the icon's width. For example, a parent 1000 px
     * wide with 32 px padding on each side and a 120 px icon gives 1000 - 32 - 120 - 32 = 816. An
     * icon laid out at the start padding then ends with its right edge at 968, flush with the end
     * padding.
     */
    private float getEndTranslationX() {
        View parent = (View) iconBox.getParent();
        int parentW = parent.getWidth();
        int parentPad = parent.getPaddingEnd();
        int startPad = parent.getPaddingStart();
        return (float) parentW - parentPad - iconBox.getWidth() - startPad ;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pending auto-hide is removed so that it does not run hideBalance after the fragment
        // has been destroyed.
        if (handler != null && resetRunnable != null) {
            handler.removeCallbacks(resetRunnable);
        }
    }



}
