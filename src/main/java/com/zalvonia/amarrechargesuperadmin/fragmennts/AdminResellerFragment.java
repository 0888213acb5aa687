/*
 * Shows the admin and reseller users held in the shared AppDataManager as a list, with a search
 * box that narrows it by phone or user id. Each non-null emission from the MainViewModel's
 * LiveData triggers loadAdminReseller, which parses the JSON array into `list` (every user) and
 * copies it into `filteredList` (the rows shown). Typing in etSearch rebuilds `filteredList` from
 * `list` through applySearchAndFilter. Tapping a row opens AdminResellerDetailActivity with that
 * user attached. Both lists are only cleared and refilled in place.
 */
package com.zalvonia.amarrechargesuperadmin.fragmennts;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvonia.amarrechargesuperadmin.AdminResellerDetailActivity;
import com.zalvonia.amarrechargesuperadmin.R;
import com.zalvonia.amarrechargesuperadmin.adapter.AdminResellerAdapter;
import com.zalvonia.amarrechargesuperadmin.models.AdminUser;
import com.zalvonia.amarrechargesuperadmin.utils.AppDataManager;
import com.zalvonia.amarrechargesuperadmin.utils.MainViewModel;
import com.zalvonia.amarrechargesuperadmin.utils.MainViewModelFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminResellerFragment extends Fragment {
    private RecyclerView recyclerView;
    private MainViewModel viewModel;
    private TextView tvNoAdminReseller;
    /**
     * Holds every parsed user. Searching reads from it but never changes it, so clearing the query
     * brings back the full set.
     */
    private ArrayList<AdminUser> list = new ArrayList<>();
    /**
     * This is the exact instance handed to the adapter at construction. It is only ever cleared
     * and refilled, never reassigned.
     */
    private ArrayList<AdminUser> filteredList = new ArrayList<>();
    private AdminResellerAdapter adapter;
    private EditText etSearch;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_admin_reseller, container, false);

        recyclerView = view.findViewById(R.id.rvAdminReseller);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        tvNoAdminReseller = view.findViewById(R.id.tvNoAdminReseller);
        etSearch = view.findViewById(R.id.etSearch);
        // The click callback passes the tapped AdminUser as the "adminUser" extra. The putExtra
        // overload this uses requires AdminUser to be Parcelable or Serializable.
        adapter = new AdminResellerAdapter(
                getContext(),
                filteredList,
                user -> {
                    Intent intent = new Intent(getContext(), AdminResellerDetailActivity.class);
                    intent.putExtra("adminUser", user);
                    startActivity(intent);
                }
        );

        recyclerView.setAdapter(adapter);

        ViewModelProvider.Factory factory = new MainViewModelFactory(getContext());
        viewModel = new ViewModelProvider(this, factory).get(MainViewModel.class);
        // The observer is tied to the fragment view's lifecycle.
        viewModel.getLiveData().observe(
                getViewLifecycleOwner(),
                data -> {
                    // The emitted value only acts as a signal. The rows themselves come from
                    // AppDataManager, and a null emission leaves the current list untouched.
                    if (data == null){
                        return;
                    }
                    else {
                        loadAdminReseller(AppDataManager.getInstance().getAdmin_users());
                    }

                }
        );

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every keystroke, with the whole current text as the query.
                applySearchAndFilter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



        return view;
    }

    /**
     * Rebuilds both lists from scratch and then toggles between the RecyclerView and the "no data"
     * text, depending on whether any row survived parsing.
     */
    private void loadAdminReseller(JSONArray dataArray) {
        list.clear();
        filteredList.clear();

        // A null or empty array still notifies the adapter so that rows from an earlier load
        // disappear, then shows only the empty message.
        if (dataArray == null || dataArray.length() == 0){
            adapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.GONE);
            tvNoAdminReseller.setVisibility(View.VISIBLE);
            return;
        }

        // Missing fields fall back to 0 or "" through the opt* getters. "permissions" has no
        // explicit default, so org.json's optString supplies "".
        try {
            for (int i = 0; i < dataArray.length(); i++){
                JSONObject obj = dataArray.getJSONObject(i);
                String pre_permission = obj.optString("permissions");

                list.add(
                        new AdminUser(
                                obj.optInt("id", 0),
                                obj.optString("user_id", ""),
                                obj.optString("parent_business_name", ""),
                                obj.optString("name", ""),
                                obj.optString("email", ""),
                                obj.optString("phone", ""),
                                obj.optString("api_key", ""),
                                obj.optString("type", ""),
                                obj.optString("logo", ""),
                                obj.optString("business_name", ""),
                                obj.optString("plan_type", ""),
                                obj.optString("whatsapp", ""),
                                obj.optString("telegram", ""),
                                obj.optString("facebook", ""),
                                obj.optString("youtube", ""),
                                obj.optDouble("balance", 0),
                                obj.optString("last_login", ""),
                                obj.optInt("login_count", 0),
                                obj.optInt("api", 0),
                                obj.optString("domain_name", ""),
                                obj.optString("nid", ""),
                                obj.optString("date_of_birth", ""),
                                obj.optInt("status", 0),
                                obj.optString("created_at", ""),
                                obj.optString("deleted_at", ""),
                                pre_permission,
                                obj.optInt("sms_enabled", 0),
                                obj.optDouble("sms_balance", 0),
                                obj.optDouble("sms_total_used", 0),
                                obj.optDouble("per_sms_rate", 0)

                        )
                );

            }
        }
        catch (JSONException e){
            // getJSONObject throws when an element is not an object. The loop then stops, but
            // users already added are kept and shown. For example, if element 2 of 5 is a plain
            // string, rows 0 and 1 still appear.
            Toast.makeText(getContext(), "Parse error: " + e.getMessage(), Toast.LENGTH_SHORT).show();

        }

        // The visible list starts out as the full list.
        filteredList.clear();
        filteredList.addAll(list);
        adapter.notifyDataSetChanged();

        boolean empty = filteredList.isEmpty();
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        tvNoAdminReseller.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * Matching is a case-insensitive substring test on the trimmed query, checked against the
     * phone or the user_id, each also trimmed. For example, " 017 " becomes "017" and matches
     * phone "01712345678". An empty query matches every user.
     */
    private void applySearchAndFilter(String query){
        String q = query.trim().toLowerCase();


        filteredList.clear();

        for (AdminUser item : list){
            // Null phone or user_id values are skipped in the comparison rather than dereferenced.
            boolean matchSearch = q.isEmpty() ||
                    (item.getPhone() != null && item.getPhone().trim().toLowerCase().contains(q)) ||
                    (item.getUser_id() != null && item.getUser_id().trim().toLowerCase().contains(q));

            if (matchSearch){
                filteredList.add(item);
            }
        }

        adapter.notifyDataSetChanged();

        // With a non-empty query that matches nothing, the list is hidden and the empty message is
        // shown.
        boolean empty = filteredList.isEmpty();
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        tvNoAdminReseller.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
