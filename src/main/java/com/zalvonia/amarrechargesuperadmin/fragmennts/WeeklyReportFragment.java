/*
 * Fetches the signed-in user's weekly report from the server, shows its summary figures as text,
 * fills a per-day list and a transaction list, and lets the user export the report as a PDF.
 * onCreateView looks up the views and wires the adapters in initView before loadReport runs,
 * because the response callback writes straight into those TextViews and adapters. The two
 * ArrayLists are shared with their adapters: the loaders clear and refill them in place, then
 * notify. The export card gets its click listener only after a response with status 1 has been
 * parsed.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class WeeklyReportFragment extends Fragment {
    private SharedPrefManager sharedPrefManager;
    private ApiManager apiManager;
    private PremiumDialog dialog;
    private RecyclerView rvDailyBreakdown;
    private RecyclerView rvTransactions;
    private TransactionAdapterHistory transactionAdapterHistory;
    /**
     * Handed to TransactionAdapterHistory in initView; loadAllTransactions never reassigns this
     * field, it only clears and refills it before calling notifyDataSetChanged.
     */
    private ArrayList<Transaction> transactionArrayList = new ArrayList<>();
    /**
     * Same pattern as transactionArrayList, but shared with DailyBreakdownAdapter and refilled by
     * loadDailyBreakdown.
     */
    private ArrayList<DailyBreakdown> breakdownArrayList = new ArrayList<>();
    private DailyBreakdownAdapter dailyBreakdownAdapter;

    private TextView tvNoBreakdown, tvNoTransactions;
    private TextView reportDate, total_transactions, total_amount, total_credit, total_debit,
            total_profit, total_loss, highest_transaction, lowest_transaction,
            opening_balance, closing_balance, net_change, average_transaction,
            failed_transactions, total_failed_amount;
    /**
     * Acts as the PDF export button; this class sets no listener on it until a status-1 response
     * arrives, so tapping it earlier does nothing here.
     */
    private MaterialCardView pdgGenerateView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_weekly_report, container, false);

        sharedPrefManager = SharedPrefManager.getInstance(getContext());
        apiManager = new ApiManager(getContext());
        dialog = new PremiumDialog(getContext());
        // Must come before loadReport, since the callbacks use the views and adapters assigned
        // here.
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

        pdgGenerateView=view.findViewById(R.id.pdgGenerateView);

        // Daily Breakdown
        rvDailyBreakdown.setLayoutManager(new LinearLayoutManager(getContext()));
        dailyBreakdownAdapter = new DailyBreakdownAdapter(breakdownArrayList);
        rvDailyBreakdown.setAdapter(dailyBreakdownAdapter);
        rvTransactions.setLayoutManager(new LinearLayoutManager(getContext()));
        transactionAdapterHistory = new TransactionAdapterHistory(getContext(), transactionArrayList);
        rvTransactions.setAdapter(transactionAdapterHistory);
    }

    private void loadReport() {
        Map<String, String> params = new HashMap<>();
        // The saved token is the only request parameter; the server chooses the week.
        params.put("token", sharedPrefManager.getToken());
        // Hidden again in both callbacks, but only when the fragment is still added, because each
        // callback returns early otherwise.
        dialog.showProgressDialog("Please wait", false);
        apiManager.connect_to_server("weekly_report", params, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // After detach, getContext can be null and the views belong to a dead layout, so
                // the response is dropped.
                if (!isAdded()) return;
                dialog.hideProgressDialog();

                try {
                    JSONObject json = new JSONObject(response);

                    // A missing or non-numeric status becomes 0 and lands in the "No data found"
                    // branch instead of throwing.
                    int status = json.optInt("status", 0);

                    if (status == 1) {

                        // getJSONObject and getJSONArray throw JSONException when a key is
                        // missing, and that exception jumps to the catch below, leaving the rest
                        // of the screen unfilled.
                        JSONObject data = json.getJSONObject("data");

                        String weekStart = data.optString("week_start");
                        String weekEnd = data.optString("week_end");

                        // Both ends go through DateTimeHelper.formatDate, giving a two-line label:
                        // the heading, then "start to end".
                        reportDate.setText("Report Date\n" + DateTimeHelper.formatDate(weekStart)+" to "+DateTimeHelper.formatDate(weekEnd));

                        JSONObject summary = data.getJSONObject("summary");
                        // optString yields "" for a missing key, so an absent amount shows as just
                        // " BDT"; a value of 1500 shows as "1500 BDT".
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

                        // If daily_breakdown is missing, the exception skips the transaction list
                        // and the PDF listener as well.
                        loadDailyBreakdown(data.getJSONArray("daily_breakdown"));

                        loadAllTransactions(data.getJSONArray("transactions"));

                        // Every successful load sets a new listener, which captures this
                        // response's json and week bounds, so the export always matches the last
                        // data shown.
                        pdgGenerateView.setOnClickListener(v -> {
                            //pdf download
                            try {
                                // The generator receives the whole response object, not just data,
                                // along with the "Weekly" label and a range text that uses double
                                // spaces around "to".
                                String path = PdfReportGenerator.generateReport(
                                        getContext(),
                                        json, "Weekly",
                                        DateTimeHelper.formatDate(weekStart) + "  to  " + DateTimeHelper.formatDate(weekEnd)
                                );

                                // A null path means the generator produced no file; any thrown
                                // exception is shown by its message in the catch below.
                                if (path != null) {
                                    Toast.makeText(getContext(), "PDF Saved: " + path, Toast.LENGTH_LONG).show();
                                    openPdf(path);
                                } else {
                                    Toast.makeText(getContext(), "PDF Generation Failed", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        Toast.makeText(getContext(), "No data found", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Covers JSON syntax errors and missing required keys, showing the exception
                    // text in a one-button dialog.
                    dialog.showDialog("Parsing Error",e.getMessage(),null,"Ok",null,
                            null,null,null,null);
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

    /**
     * Rebuilds the per-day rows from the array. Numeric fields default to 0 and the date defaults
     * to "", so an object with missing keys still yields a row.
     */
    private void loadDailyBreakdown(JSONArray data) {
        // A null array empties the list and swaps the RecyclerView for the empty-state text.
        if (data == null) {
            breakdownArrayList.clear();
            dailyBreakdownAdapter.notifyDataSetChanged();

            rvDailyBreakdown.setVisibility(View.GONE);
            tvNoBreakdown.setVisibility(View.VISIBLE);
            return;
        }
        breakdownArrayList.clear();
        try {
            for (int i = 0; i < data.length(); i++) {
                // getJSONObject throws if an element is not an object. Rows parsed before it are
                // kept: for [obj, obj, "x"], two rows remain, a toast appears, and the list stays
                // visible.
                JSONObject json = data.getJSONObject(i);
                breakdownArrayList.add(new DailyBreakdown(json.optString("date", ""),
                        json.optDouble("total_credit", 0),
                        json.optDouble("total_debit", 0),
                        json.optDouble("total_profit", 0),
                        json.optDouble("total_loss", 0),
                        json.optDouble("total_amount", 0),
                        json.optInt("failed_transactions", 0),
                        json.optDouble("total_failed_amount", 0)));
            }
        } catch (JSONException e) {
            Toast.makeText(getContext(), "Transaction parse error", Toast.LENGTH_SHORT).show();
        }

        // Runs even after a parse error, so the adapter always matches the partly or fully
        // refilled list.
        dailyBreakdownAdapter.notifyDataSetChanged();
        // The list and the empty-state text are always set to opposite visibilities, driven by
        // whether any rows were parsed.
        rvDailyBreakdown.setVisibility(breakdownArrayList.isEmpty() ? View.GONE : View.VISIBLE);
        tvNoBreakdown.setVisibility(breakdownArrayList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Mirrors loadDailyBreakdown for the transaction list, with the same null, partial-parse and
     * empty-state handling.
     */
    private void loadAllTransactions(JSONArray data) {
        if (data == null) {
            transactionArrayList.clear();
            transactionAdapterHistory.notifyDataSetChanged();

            rvTransactions.setVisibility(View.GONE);
            tvNoTransactions.setVisibility(View.VISIBLE);
            return;
        }
        transactionArrayList.clear();
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject json = data.getJSONObject(i);
                // A missing id becomes 0, text fields become "", and amounts and balances become
                // 0.
                transactionArrayList.add(new Transaction(json.optInt("id", 0),
                        json.optString("super_admin_id", ""),
                        json.optString("admin_id", ""),
                        json.optString("transaction_type", ""),
                        json.optDouble("amount", 0),
                        json.optDouble("old_balance", 0),
                        json.optDouble("new_balance", 0),
                        json.optString("reference_id", ""),
                        json.optString("description", ""),
                        json.optString("status", ""),
                        json.optString("created_at", "")));
            }
        } catch (JSONException e) {
            Toast.makeText(getContext(), "Transaction parse error", Toast.LENGTH_SHORT).show();
        }

        transactionAdapterHistory.notifyDataSetChanged();
        rvTransactions.setVisibility(transactionArrayList.isEmpty() ? View.GONE : View.VISIBLE);
        tvNoTransactions.setVisibility(transactionArrayList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the saved PDF in an external app through a content URI, since a plain file path cannot
     * be handed to other apps.
     */
    private void openPdf(String path) {
        try {
            File file = new File(path);

            // The authority must match a FileProvider declared in the manifest as packageName +
            // ".provider", and the file must lie in a path that provider exposes. Otherwise this
            // throws, and the catch reports it as "No PDF viewer found".
            Uri uri = FileProvider.getUriForFile(
                    getContext(),
                    getContext().getPackageName() + ".provider",
                    file
            );

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            // setFlags replaces any flags set earlier, so the read grant has to be added after it.
            // NO_HISTORY keeps the viewer activity out of the back stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // Without this grant, the receiving app cannot read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The chooser lets the user pick among the apps that can view application/pdf.
            startActivity(Intent.createChooser(intent, "Open PDF"));

        } catch (Exception e) {
            Toast.makeText(getContext(), "No PDF viewer found", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

}
