/*
 * Shows a super admin's transaction history as a list that can be searched and narrowed by
 * transaction type. Each non-null emission from the view model's live data triggers a reload. The
 * reload reads the transactions array from the AppDataManager singleton rather than from the
 * emitted value, parses it into list and rebuilds uniqueTypes. list holds every parsed row, while
 * filteredList, given to the adapter, holds only the rows that pass both the search text and
 * selectedTypes. applySearchAndFilter is the one place that refills it, and it runs after each
 * reload, on each keystroke and when a filter is applied.
 */
package com.zalvonia.amarrechargesuperadmin;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.zalvonia.amarrechargesuperadmin.adapter.TransactionAdapterHistory;
import com.zalvonia.amarrechargesuperadmin.adapter.TypesAdapter;
import com.zalvonia.amarrechargesuperadmin.helpers.SharedPrefManager;
import com.zalvonia.amarrechargesuperadmin.models.Transaction;
import com.zalvonia.amarrechargesuperadmin.utils.AppDataManager;
import com.zalvonia.amarrechargesuperadmin.utils.MainViewModel;
import com.zalvonia.amarrechargesuperadmin.utils.MainViewModelFactory;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionActivity extends AppCompatActivity {

    private MaterialToolbar materialToolbar;
    private EditText etSearch;
    private RecyclerView recyclerTransactions;
    private TextView tvNoTransactions;
    private LinearLayout filterList;
    private MainViewModel viewModel;
    private SharedPrefManager sharedPrefManager;

    private TransactionAdapterHistory adapter;
    /**
     * All parsed rows from the last load; cleared and refilled on each reload and never shown
     * directly.
     */
    private ArrayList<Transaction> list = new ArrayList<>();
    /**
     * Handed to the adapter once in initView, and from then on only cleared and refilled in place,
     * never reassigned.
     */
    private ArrayList<Transaction> filteredList = new ArrayList<>();
    /**
     * Distinct transaction_type values from the last load, offered as choices in the filter sheet;
     * they are copied out of a HashSet, so their order is not fixed.
     */
    private ArrayList<String> uniqueTypes = new ArrayList<>();
    /**
     * Types chosen in the filter sheet; empty means no type filter. The set is kept across
     * reloads.
     */
    private HashSet<String> selectedTypes = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction);

        // Initialize ViewModel
        MainViewModelFactory mainViewModelFactory = new MainViewModelFactory(this);
        viewModel = new ViewModelProvider(this, mainViewModelFactory).get(MainViewModel.class);

        // Initialize helper
        sharedPrefManager = SharedPrefManager.getInstance(this);

        // Views and the adapter must exist before observing, because the observer callback calls
        // loadAllTransactions, which uses both.
        initView();
        viewModel.getLiveData().observe(this, data -> {
            if (data == null) return;
            JSONArray transactionsData = AppDataManager.getInstance().getSuper_admin_transactions();
            loadAllTransactions(transactionsData);
        });
    }

    private void initView() {
        materialToolbar = findViewById(R.id.materialToolbar);
        materialToolbar.setNavigationOnClickListener(navigationClick -> onBackPressed());
        etSearch = findViewById(R.id.etSearch);
        recyclerTransactions = findViewById(R.id.recyclerTransactions);
        tvNoTransactions = findViewById(R.id.tvNoTransactions);
        filterList = findViewById(R.id.filterList);

        recyclerTransactions.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TransactionAdapterHistory(this, filteredList);
        recyclerTransactions.setAdapter(adapter);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                applySearchAndFilter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        filterList.setOnClickListener(view -> showServiceFilter());

    }

    /**
     * Replaces list with the parsed rows, rebuilds uniqueTypes and reapplies the current search
     * and type filter; a null array instead empties both lists and shows the empty message
     * directly.
     */
    private void loadAllTransactions(JSONArray transactionsArray) {
        if (transactionsArray == null) {
            list.clear();
            filteredList.clear();
            adapter.notifyDataSetChanged();
            recyclerTransactions.setVisibility(View.GONE);
            tvNoTransactions.setVisibility(View.VISIBLE);
            return;
        }

        list.clear();

        try {
            for (int i = 0; i < transactionsArray.length(); i++) {
                JSONObject t = transactionsArray.getJSONObject(i);

                // Missing keys fall back to defaults, so a row without transaction_type gets ""
                // and that empty string becomes one of the filter types.
                Transaction transaction = new Transaction(
                        t.optInt("id", 0),
                        t.optString("super_admin_id", ""),
                        t.optString("admin_id", ""),
                        t.optString("transaction_type", ""),
                        t.optDouble("amount", 0.0),
                        t.optDouble("old_balance", 0.0),
                        t.optDouble("new_balance", 0.0),
                        t.optString("reference_id", ""),
                        t.optString("description", ""),
                        t.optString("status", ""),
                        t.optString("created_at", "")
                );

                list.add(transaction);
            }
        } catch (JSONException e) {
            // A malformed element ends parsing at that index: rows already added stay in list, and
            // the code below still builds types and the filtered view from that partial list.
            Toast.makeText(this, "Parse error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // Collect unique types
        HashSet<String> typeSet = new HashSet<>();
        for (Transaction transaction : list) {
            typeSet.add(transaction.transaction_type());
        }

        uniqueTypes.clear();
        uniqueTypes.addAll(typeSet);

        // The search text and chosen types still shown are applied to the new rows.
        applySearchAndFilter(etSearch.getText().toString());
    }

    private void applySearchAndFilter(String query) {
        // Trimmed and lower-cased, so " AB12 " matches a reference_id of "tx-ab123"; a query that
        // is empty after trimming matches every row.
        query = query.trim().toLowerCase();
        filteredList.clear();

        for (Transaction dto : list) {
            // A row matches the search when either reference_id or admin_id contains the query,
            // ignoring case; a null id only fails its own half of the test.
            boolean matchesSearch = query.isEmpty() ||
                    (dto.reference_id() != null && dto.reference_id().trim().toLowerCase().contains(query) ||
                            (dto.admin_id() != null && dto.admin_id().trim().toLowerCase().contains(query)));

            // Types compare exactly and case-sensitively. If no chosen type is present after a
            // reload, every row fails and the empty message shows.
            boolean matchesType = selectedTypes.isEmpty() || selectedTypes.contains(dto.transaction_type());

            if (matchesSearch && matchesType) {
                filteredList.add(dto);
            }
        }

        adapter.notifyDataSetChanged();
        // The list and the empty message are toggled together so that exactly one of them is
        // visible.
        recyclerTransactions.setVisibility(filteredList.isEmpty() ? View.GONE : View.VISIBLE);
        tvNoTransactions.setVisibility(filteredList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showServiceFilter() {
        // A new sheet and TypesAdapter are built on each open from the current uniqueTypes.
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        View sheetView = getLayoutInflater().inflate(R.layout.layout_types_filter, null);
        dialog.setContentView(sheetView);

        RecyclerView rvServices = sheetView.findViewById(R.id.rvTypes);
        MaterialButton btnApply = sheetView.findViewById(R.id.btnApplyFilter);

        TypesAdapter servicesAdapter = new TypesAdapter(this, uniqueTypes);
        rvServices.setLayoutManager(new LinearLayoutManager(this));
        rvServices.setAdapter(servicesAdapter);

        btnApply.setOnClickListener(v -> {
            // selectedTypes is replaced only here, so closing the sheet without pressing Apply
            // keeps the earlier selection.
            selectedTypes = servicesAdapter.getSelectedTypes();
            applySearchAndFilter(etSearch.getText().toString());
            dialog.dismiss();
        });

        dialog.show();
    }
}
