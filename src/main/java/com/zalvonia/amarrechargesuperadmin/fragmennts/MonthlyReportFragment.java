/*
 * Fetches one month's report from the server each time the view is created, then shows it as
 * summary figures, a per-day breakdown list, a transaction list and a PDF export card.
 * onCreateView builds the shared helpers, binds the views and adapters in initView, then calls
 * loadReport. On a reply with status 1, loadReport fills the summary text views and passes the two
 * arrays to loadDailyBreakdown and loadAllTransactions, which refill the lists backing the
 * adapters. Only then does it attach the PDF click listener, so the export card gets no listener
 * from this class until a report has loaded.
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

public class MonthlyReportFragment extends Fragment {

    private RecyclerView rvDailyBreakdown, rvTransactions;
    private TextView tvNoBreakdown, tvNoTransactions;
    private TextView closing_balance, net_change, average_transaction, failed_transactions, total_failed_amount, opening_balance, total_transactions, total_amount, total_credit, total_debit, total_profit, total_loss, highest_transaction, lowest_transaction, reportDate;
    private MaterialCardView pdgGenerateView;

    private DailyBreakdownAdapter dailyBreakdownAdapter;
    private TransactionAdapterHistory transactionAdapterHistory;

    /**
     * Both lists are handed to their adapters in initView. The load methods clear and refill these
     * same instances and then notify the adapters instead of assigning new lists.
     */
    private ArrayList<Transaction> transactionArrayList = new ArrayList<>();
    private ArrayList<DailyBreakdown> breakdownArrayList = new ArrayList<>();


    private SharedPrefManager sharedPrefManager;
    private ApiManager apiManager;
    private PremiumDialog dialog;

    /**
     * The order is required: the helpers must exist before loadReport uses the token, API and
     * dialog. initView must run before it too, because the reply callback writes to the views and
     * adapters.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_monthly_report,container,false);
        sharedPrefManager=SharedPrefManager.getInstance(getContext());
        apiManager=new ApiManager(getContext());
        dialog=new PremiumDialog(getContext());
        initView(view);
        loadReport();
        return view;
    }

    /**
     * Only binds views and wires each RecyclerView to an adapter over the empty field lists. No
     * data is loaded here.
     */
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

        rvDailyBreakdown.setLayoutManager(new LinearLayoutManager(getContext()));
        dailyBreakdownAdapter = new DailyBreakdownAdapter(breakdownArrayList);
        rvDailyBreakdown.setAdapter(dailyBreakdownAdapter);

        rvTransactions.setLayoutManager(new LinearLayoutManager(getContext()));
        transactionAdapterHistory = new TransactionAdapterHistory(getContext(), transactionArrayList);
        rvTransactions.setAdapter(transactionAdapterHistory);

    }

    /**
     * Sends "monthly_report" with only the stored token as a parameter and shows a progress dialog
     * until either callback runs. Both callbacks return at once if the fragment is no longer
     * added, so they never touch views or a null context after detachment.
     */
    private void loadReport() {
        Map<String, String> params=new HashMap<>();
        params.put("token",sharedPrefManager.getToken());
        dialog.showProgressDialog("Please wait",false);
        apiManager.connect_to_server("monthly_report", params, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                if (!isAdded()) return;
                dialog.hideProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);


                    // A missing status reads as 0 and is treated like any non-1 value, showing "No
                    // data found" and leaving the views as they were.
                    if (jsonObject.optInt("status", 0) == 1) {
                        // "data", "summary", "daily_breakdown" and "transactions" are read with
                        // getJSON*, so a missing key throws and jumps to the Parsing Error dialog.
                        // For example, if "transactions" is absent, the summary and breakdown are
                        // already shown but the transaction list is not refilled and the PDF
                        // listener is never set.
                        JSONObject dataObject = jsonObject.getJSONObject("data");

                        String monthStart = dataObject.optString("month_start");
                        String monthEnd = dataObject.optString("month_end");
                        reportDate.setText("Report Date" + "\n" + DateTimeHelper.formatDate(monthStart)+"  to  "+DateTimeHelper.formatDate(monthEnd));

                        JSONObject totalObject = dataObject.getJSONObject("summary");

                        // optString gives "" for a missing key, so an absent figure shows as just
                        // " BDT". Values appear exactly as the server sent them, with no number
                        // formatting.
                        total_transactions.setText(totalObject.optString("total_transactions"));
                        total_amount.setText(totalObject.optString("total_amount") + " BDT");
                        total_credit.setText(totalObject.optString("total_credit") + " BDT");
                        total_debit.setText(totalObject.optString("total_debit") + " BDT");
                        total_profit.setText(totalObject.optString("total_profit") + " BDT");
                        total_loss.setText(totalObject.optString("total_loss") + " BDT");
                        highest_transaction.setText(totalObject.optString("highest_transaction") + " BDT");
                        lowest_transaction.setText(totalObject.optString("lowest_transaction") + " BDT");
                        opening_balance.setText(totalObject.optString("opening_balance") + " BDT");
                        closing_balance.setText(totalObject.optString("closing_balance") + " BDT");
                        net_change.setText(totalObject.optString("net_change") + " BDT");
                        average_transaction.setText(totalObject.optString("average_transaction") + " BDT");
                        failed_transactions.setText(totalObject.optString("failed_transactions"));
                        total_failed_amount.setText(totalObject.optString("total_failed_amount") + " BDT");
                        loadDailyBreakdown(dataObject.getJSONArray("daily_breakdown"));


                        loadAllTransactions(dataObject.getJSONArray("transactions"));

                        // Each successful load replaces the previous listener. The lambda captures
                        // the full response object, not only "data", and the period string built
                        // from the formatted start and end dates.
                        pdgGenerateView.setOnClickListener(v -> {

                            try {

                                String path = PdfReportGenerator.generateReport(
                                        getContext(),
                                        jsonObject,
                                        "Monthly",
                                        DateTimeHelper.formatDate(monthStart)+"  to  "+DateTimeHelper.formatDate(monthEnd)
                                );

                                // A null path from the generator counts as a failed export. A
                                // non-null path is shown in a toast and then opened.
                                if (path != null) {

                                    Toast.makeText(getContext(),"PDF Saved: " + path, Toast.LENGTH_LONG).show();

                                    openPdf(path);

                                } else {

                                    Toast.makeText(getContext(),"PDF Generation Failed",Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {

                                // Any exception thrown while generating is reported only by its
                                // message in a short toast.
                                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                        });

                    } else {
                        Toast.makeText(getContext(),"No data found",Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Catches any exception thrown in the block above, not only JSONException, and
                    // shows its message in a dialog.
                    dialog.showDialog("Parsing Error",e.getMessage(),null,"Ok",null,null,null,null,null);
                }
            }

            @Override
            public void onError(String error) {
                if (!isAdded()) return;
                dialog.hideProgressDialog();
                Toast.makeText(getContext(),error,Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Rebuilds breakdownArrayList from the array, then toggles between the list and the
     * empty-state text. A null array clears the list and shows the empty state.
     */
    private void loadDailyBreakdown(JSONArray array) {

        if (array == null) {
            breakdownArrayList.clear();
            dailyBreakdownAdapter.notifyDataSetChanged();

            rvDailyBreakdown.setVisibility(View.GONE);
            tvNoBreakdown.setVisibility(View.VISIBLE);
            return;
        }

        breakdownArrayList.clear();

        try {

            // Missing fields default to "" or 0. If element i is not a JSON object, getJSONObject
            // throws and the loop stops, but entries already added stay. For example, if element 3
            // is bad, entries 0 to 2 are shown along with a toast.
            for (int i = 0; i < array.length(); i++) {

                JSONObject obj = array.getJSONObject(i);

                breakdownArrayList.add(
                        new DailyBreakdown(
                                obj.optString("date", ""),
                                obj.optDouble("total_credit", 0),
                                obj.optDouble("total_debit", 0),
                                obj.optDouble("total_profit", 0),
                                obj.optDouble("total_loss", 0),
                                obj.optDouble("total_amount", 0),
                                obj.optInt("failed_transactions", 0),
                                obj.optDouble("total_failed_amount", 0)
                        )
                );
            }

        } catch (JSONException e) {

            Toast.makeText(getContext(),"Transaction parse error",Toast.LENGTH_SHORT).show();

        }

        // Runs after both the success and failure paths, so the adapter and visibility always
        // match whatever the list holds at this point.
        dailyBreakdownAdapter.notifyDataSetChanged();

        // An empty list hides the RecyclerView and shows tvNoBreakdown instead. This covers an
        // empty array and a first element that fails to parse.
        rvDailyBreakdown.setVisibility(
                breakdownArrayList.isEmpty() ? View.GONE : View.VISIBLE
        );

        tvNoBreakdown.setVisibility(
                breakdownArrayList.isEmpty() ? View.VISIBLE : View.GONE
        );
    }

    /**
     * Mirrors loadDailyBreakdown for transactionArrayList: null or empty input shows
     * tvNoTransactions, and a bad element keeps the entries parsed before it.
     */
    private void loadAllTransactions(JSONArray array) {

        // Safety check
        if (array == null) {
            transactionArrayList.clear();
            transactionAdapterHistory.notifyDataSetChanged();

            rvTransactions.setVisibility(View.GONE);
            tvNoTransactions.setVisibility(View.VISIBLE);
            return;
        }

        // Clear old data
        transactionArrayList.clear();

        try {

            for (int i = 0; i < array.length(); i++) {

                JSONObject obj = array.getJSONObject(i);

                // optInt yields 0 for a missing or non-numeric id. Other absent fields become ""
                // or 0.0.
                Transaction transaction = new Transaction(
                        obj.optInt("id", 0),
                        obj.optString("super_admin_id", ""),
                        obj.optString("admin_id", ""),
                        obj.optString("transaction_type", ""),
                        obj.optDouble("amount", 0),
                        obj.optDouble("old_balance", 0),
                        obj.optDouble("new_balance", 0),
                        obj.optString("reference_id", ""),
                        obj.optString("description", ""),
                        obj.optString("status", ""),
                        obj.optString("created_at", "")
                );

                transactionArrayList.add(transaction);

            }

        } catch (JSONException e) {

            Toast.makeText(getContext(),"Transaction parse error",Toast.LENGTH_SHORT).show();

        }

        transactionAdapterHistory.notifyDataSetChanged();

        rvTransactions.setVisibility(
                transactionArrayList.isEmpty() ? View.GONE : View.VISIBLE
        );

        tvNoTransactions.setVisibility(
                transactionArrayList.isEmpty() ? View.VISIBLE : View.GONE
        );
    }

    /**
     * Wraps the saved file in a content URI whose authority is the package name plus ".provider".
     * That authority has to match a FileProvider configured to cover the file's folder. Any
     * failure, including getUriForFile rejecting the path or no app handling the chooser, ends in
     * the catch below.
     */
    private void openPdf(String path) {

        try {

            File file = new File(path);

            Uri uri = FileProvider.getUriForFile(
                    getContext(),
                    getContext().getPackageName() + ".provider",
                    file
            );

            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setDataAndType(uri, "application/pdf");
            // setFlags replaces all flags, so the read grant has to be added after it with
            // addFlags. NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // Without this grant, the app picked to view the file could not read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(intent, "Open PDF"));

        } catch (Exception e) {

            Toast.makeText(getContext(),"No PDF viewer found",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
