/*
 * Shows a daily report screen: it sends the saved token to the "daily_report" endpoint and fills
 * summary text views, a daily-breakdown list and a transaction list from the JSON reply.
 * onCreateView builds the helpers, then initView binds every view and adapter, and only then does
 * loadReport start the request, because its callback writes straight into those views. Each list
 * is cleared and refilled in place, and its adapter is notified afterwards. After a successful
 * load, tapping the PDF card turns the same response into a PDF file and opens it through a
 * FileProvider content URI.
 */
package com.zalvonia.amarrechargesuperadmin.fragmennts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.zalvonia.amarrechargesuperadmin.R;
import com.zalvonia.amarrechargesuperadmin.adapter.DailyBreakdownAdapter;
import com.zalvonia.amarrechargesuperadmin.adapter.TransactionAdapterHistory;
import com.zalvonia.amarrechargesuperadmin.api.ApiManager;
import com.zalvonia.amarrechargesuperadmin.api.ApiRequest;
import com.zalvonia.amarrechargesuperadmin.app.PremiumDialog;
import com.zalvonia.amarrechargesuperadmin.helpers.DateTimeHelper;
import com.zalvonia.amarrechargesuperadmin.helpers.PdfReportGenerator;
import com.zalvonia.amarrechargesuperadmin.helpers.SharedPrefManager;
import com.zalvonia.amarrechargesuperadmin.models.DailyBreakdown;
import com.zalvonia.amarrechargesuperadmin.models.Transaction;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One network load per created view; nothing here reloads the report later, so the screen shows
 * the data from the moment onCreateView ran.
 */
public class TodayReportFragment extends Fragment {
    private RecyclerView rvDailyBreakdown, rvTransactions;
    private TextView tvNoBreakdown, tvNoTransactions;

    private SharedPrefManager sharedPrefManager;
    private ApiManager apiManager;
    private PremiumDialog dialog;

    private TransactionAdapterHistory transactionAdapterHistory;
    /**
     * Filled in place by loadAllTransactions and handed to the transaction adapter in initView, so
     * every change must be followed by a notify on that adapter.
     */
    private ArrayList<Transaction> transactionArrayList = new ArrayList<>();

    private TextView total_transactions, total_amount, total_credit, total_debit, total_profit, total_loss,
            highest_transaction, lowest_transaction, opening_balance, closing_balance, net_change, average_transaction,
            failed_transactions, total_failed_amount, reportDate;


    private DailyBreakdownAdapter dailyBreakdownAdapter;
    /**
     * Same pattern as transactionArrayList, but for the per-day rows rebuilt by
     * loadDailyBreakdown.
     */
    private ArrayList<DailyBreakdown> breakdownArrayList = new ArrayList<>();

    /**
     * Has no click action until a report with status 1 has loaded, so tapping it before then does
     * nothing.
     */
    private MaterialCardView pdgGenerateView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_today_report, container, false);
        sharedPrefManager = SharedPrefManager.getInstance(getContext());
        apiManager = new ApiManager(getContext());
        dialog = new PremiumDialog(getContext());
        // Must run before loadReport, since the response callback writes into these views and
        // adapters.
        initView(view);
        loadReport();
        return view;
    }

    private void initView(View view) {
        rvDailyBreakdown = view.findViewById(R.id.rvDailyBreakdown);
        rvTransactions = view.findViewById(R.id.rvTransactions);

        tvNoBreakdown = view.findViewById(R.id.tvNoBreakdown);
        tvNoTransactions = view.findViewById(R.id.tvNoTransactions);

        reportDate = view.findViewById(R.id.reportDate);
        total_transactions = view.findViewById(R.id.total_transactions);
        total_amount = view.findViewById(R.id.total_amount);
        total_credit = view.findViewById(R.id.total_credit);
        total_debit = view.findViewById(R.id.total_debit);
        total_profit = view.findViewById(R.id.total_profit);
        total_loss = view.findViewById(R.id.total_loss);
        highest_transaction = view.findViewById(R.id.highest_transaction);
        lowest_transaction = view.findViewById(R.id.lowest_transaction);
        opening_balance = view.findViewById(R.id.opening_balance);
        closing_balance = view.findViewById(R.id.closing_balance);
        net_change = view.findViewById(R.id.net_change);
        average_transaction = view.findViewById(R.id.average_transaction);
        failed_transactions = view.findViewById(R.id.failed_transactions);
        total_failed_amount = view.findViewById(R.id.total_failed_amount);

        pdgGenerateView = view.findViewById(R.id.pdgGenerateView);


        dailyBreakdownAdapter = new DailyBreakdownAdapter(breakdownArrayList);
        rvDailyBreakdown.setLayoutManager(new LinearLayoutManager(getContext()));
        rvDailyBreakdown.setAdapter(dailyBreakdownAdapter);

        transactionAdapterHistory = new TransactionAdapterHistory(getContext(), transactionArrayList);
        rvTransactions.setLayoutManager(new LinearLayoutManager(getContext()));
        rvTransactions.setAdapter(transactionAdapterHistory);
    }

    /* ================= LOAD REPORT ================= */

    private void loadReport() {

        // The token is the only request parameter, so the endpoint decides which day's report
        // comes back.
        Map<String, String> body = new HashMap<>();
        body.put("token", sharedPrefManager.getToken());
        dialog.showProgressDialog("Please wait", false);


        apiManager.connect_to_server("daily_report", body, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // The reply can arrive after the fragment is detached, when getContext() may be
                // null; this guard skips all UI work in that case.
                if (!isAdded()) return;
                dialog.hideProgressDialog();

                try {

                    JSONObject json = new JSONObject(response);

                    // A missing "status" counts as 0, so any reply without status 1 shows "No data
                    // found" instead of the report.
                    if (json.optInt("status", 0) == 1) {

                        // getJSONObject and getJSONArray throw JSONException when a key is missing
                        // or has the wrong type; the outer catch turns that into the "Parsing
                        // Error" dialog, and any summary fields already set stay on screen.
                        JSONObject data = json.getJSONObject("data");

                        String report_date = data.optString("report_date");
                        // A missing "report_date" becomes an empty string through optString, so
                        // formatDate receives "" rather than null.
                        reportDate.setText("Report Date - " + DateTimeHelper.formatDate(report_date));

                        JSONObject summary = data.getJSONObject("summary");

                        // optString returns "" for a missing key, so an absent amount appears as
                        // just " BDT", not as an error.
                        total_transactions.setText(summary.optString("total_transactions"));
                        total_amount.setText(summary.optString("total_amount") + " BDT");
                        total_credit.setText(summary.optString("total_credit") + " BDT");
                        total_debit.setText(summary.optString("total_debit") + " BDT");
                        total_profit.setText(summary.optString("total_profit") + " BDT");
                        total_loss.setText(summary.optString("total_loss") + " BDT");
                        highest_transaction.setText(summary.optString("highest_transaction") + " BDT");
                        lowest_transaction.setText(summary.optString("lowest_transaction") + " BDT");
                        opening_balance.setText(summary.optString("opening_balance") + " BDT");
                        closing_balance.setText(summary.optString("closing_balance") + " BDT");
                        net_change.setText(summary.optString("net_change") + " BDT");
                        average_transaction.setText(summary.optString("average_transaction") + " BDT");
                        failed_transactions.setText(summary.optString("failed_transactions"));
                        total_failed_amount.setText(summary.optString("total_failed_amount") + " BDT");


                        // Daily breakdown

                        loadDailyBreakdown(data.getJSONArray("daily_breakdown"));

                        // Transactions

                        loadAllTransactions(data.getJSONArray("transactions"));

                        // Set again on each successful load. The lambda captures this response and
                        // report_date, so the PDF always matches the report on screen.
                        pdgGenerateView.setOnClickListener(v -> {

                            try {

                                // The whole response object is passed in, not just "data", with
                                // "Daily" as the report kind and the formatted date as its label.
                                String path = PdfReportGenerator.generateReport(getContext(), json,"Daily",DateTimeHelper.formatDate(report_date));
                                // A null path is this method's failure result; a thrown exception
                                // goes to the catch below instead.
                                if (path != null) {

                                    Toast.makeText(getContext(), "PDF Saved: " + path, Toast.LENGTH_LONG).show();
                                    openPdf(path);
                                } else {
                                    Toast.makeText(getContext(), "PDF Generation Failed", Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                // Shows the raw exception message, which may be null for some
                                // exception types.
                                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                        });

                    } else {
                        Toast.makeText(getContext(), "No data found", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {

                    // Covers JSON errors and any other exception thrown while the views are
                    // filled.
                    dialog.showDialog("Parsing Error", e.getMessage(), null,
                            "Ok", null, null,
                            null, null, null);
                }

            }

            @Override
            public void onError(String error) {
                if (!isAdded()) return;
                dialog.hideProgressDialog();
                Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /* ================= LOAD DAILY BREAKDOWN ================= */

    private void loadDailyBreakdown(JSONArray jsonArray) {

        // A null array clears the old rows and shows the empty-state text in place of the list.
        if (jsonArray == null) {

            breakdownArrayList.clear();
            dailyBreakdownAdapter.notifyDataSetChanged();

            rvDailyBreakdown.setVisibility(View.GONE);
            tvNoBreakdown.setVisibility(View.VISIBLE);

            return;
        }

        // Clearing first keeps repeated loads from stacking rows on top of the previous ones.
        breakdownArrayList.clear();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {

                // Throws JSONException if element i is not an object; the loop then stops, and the
                // rows added before it stay in the list.
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // Each missing numeric field falls back to 0, so a day with only "date" still
                // shows up, as a row of zeros.
                breakdownArrayList.add(new DailyBreakdown(
                        jsonObject.optString("date", ""),
                        jsonObject.optDouble("total_credit", 0.0),
                        jsonObject.optDouble("total_debit", 0.0),
                        jsonObject.optDouble("total_profit", 0.0),
                        jsonObject.optDouble("total_loss", 0.0),
                        jsonObject.optDouble("total_amount", 0.0),
                        jsonObject.optInt("failed_transactions", 0),
                        jsonObject.optDouble("total_failed_amount", 0.0)
                ));
            }
        } catch (JSONException e) {
            Toast.makeText(getContext(), "Transaction parse error", Toast.LENGTH_SHORT).show();
        }

        // One full refresh after the loop, instead of one per row, also covers the case where the
        // loop stopped early.
        dailyBreakdownAdapter.notifyDataSetChanged();

        // The list and the empty-state text are always opposite: for example, 3 parsed days show
        // the list, while 0 show tvNoBreakdown.
        rvDailyBreakdown.setVisibility(breakdownArrayList.isEmpty() ? View.GONE : View.VISIBLE);
        tvNoBreakdown.setVisibility(breakdownArrayList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Works the same way as loadDailyBreakdown, but builds Transaction rows for the history
     * adapter.
     */
    private void loadAllTransactions(JSONArray jsonArray) {

        if (jsonArray == null) {

            transactionArrayList.clear();
            transactionAdapterHistory.notifyDataSetChanged();

            rvTransactions.setVisibility(View.GONE);
            tvNoTransactions.setVisibility(View.VISIBLE);

            return;
        }

        transactionArrayList.clear();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // "id" is read as an int with default 0, while both owner ids are kept as strings
                // with default "".
                transactionArrayList.add(new Transaction(
                        jsonObject.optInt("id", 0),
                        jsonObject.optString("super_admin_id", ""),
                        jsonObject.optString("admin_id", ""),
                        jsonObject.optString("transaction_type", ""),
                        jsonObject.optDouble("amount", 0.0),
                        jsonObject.optDouble("old_balance", 0.0),
                        jsonObject.optDouble("new_balance", 0.0),
                        jsonObject.optString("reference_id", ""),
                        jsonObject.optString("description", ""),
                        jsonObject.optString("status", ""),
                        jsonObject.optString("created_at", "")
                ));
            }
        } catch (JSONException e) {
            Toast.makeText(getContext(), "Transaction parse error", Toast.LENGTH_SHORT).show();
        }

        // Runs even after a parse error, so the adapter matches whatever rows were added before
        // the failure.
        transactionAdapterHistory.notifyDataSetChanged();

        // For example, an empty "transactions" array hides the list and shows tvNoTransactions.
        rvTransactions.setVisibility(transactionArrayList.isEmpty() ? View.GONE : View.VISIBLE);
        tvNoTransactions.setVisibility(transactionArrayList.isEmpty() ? View.VISIBLE : View.GONE);
    }



    private void openPdf(String filePath) {

        try {

            File file = new File(filePath);

            // The authority is the package name plus ".provider", which has to match the provider
            // declared for the app. A mismatch, or a file outside that provider's paths, throws
            // and ends up in the catch below.
            Uri uri = FileProvider.getUriForFile(
                    getContext(), getContext().getPackageName() + ".provider", file
            );

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            // setFlags replaces all existing flags, so it must run before addFlags, or the read
            // grant would be wiped. NO_HISTORY keeps the viewer out of the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // Without this grant the chosen viewer app could not read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(intent, "Open PDF"));

        } catch (Exception e) {

            // Shows this message for any failure in this method, including a bad URI, not only
            // when no viewer app exists.
            Toast.makeText(getContext(), "No PDF viewer found", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

}
