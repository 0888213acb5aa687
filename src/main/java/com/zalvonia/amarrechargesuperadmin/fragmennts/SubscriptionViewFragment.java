/*
 * Lists the subscribed users whose plan type matches the plan name given in the "plan_name"
 * argument. A progress dialog stays up until the view model first emits a non-null result. Each
 * emission re-reads AppDataManager's subscriber array and rebuilds the list the adapter was given.
 * It then shows either the list or the empty-state text.
 */
package com.zalvonia.amarrechargesuperadmin.fragmennts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvonia.amarrechargesuperadmin.R;
import com.zalvonia.amarrechargesuperadmin.adapter.SubscribeUserAdapter;
import com.zalvonia.amarrechargesuperadmin.api.ApiManager;
import com.zalvonia.amarrechargesuperadmin.app.PremiumDialog;
import com.zalvonia.amarrechargesuperadmin.helpers.SharedPrefManager;
import com.zalvonia.amarrechargesuperadmin.models.SubscribeUser;
import com.zalvonia.amarrechargesuperadmin.utils.AppDataManager;
import com.zalvonia.amarrechargesuperadmin.utils.MainViewModel;
import com.zalvonia.amarrechargesuperadmin.utils.MainViewModelFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionViewFragment extends Fragment {
    private TextView notSubscribeText;
    private RecyclerView recyclerViewSubscribeUser;

    private SharedPrefManager sharedPrefManager;
    private PremiumDialog dialog;
    private ApiManager apiManager;

    private MainViewModel viewModel;

    /**
     * Taken from the "plan_name" argument, or "" when that key is absent.
     */
    private String planName;
    /**
     * Cleared and refilled in place rather than replaced, because it is the list passed to the
     * adapter's constructor.
     */
    private ArrayList<SubscribeUser> subscribeUserList;
    private SubscribeUserAdapter subscribeUserAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscription_view, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            planName = bundle.getString("plan_name","");
        }

        notSubscribeText = view.findViewById(R.id.notSubscribeText);
        recyclerViewSubscribeUser = view.findViewById(R.id.recyclerViewSubscribeUser);

        sharedPrefManager = SharedPrefManager.getInstance(getContext());
        dialog = new PremiumDialog(getContext());
        apiManager = new ApiManager(getContext());

        subscribeUserList = new ArrayList<>();
        subscribeUserAdapter = new SubscribeUserAdapter(getContext(), subscribeUserList);
        recyclerViewSubscribeUser.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewSubscribeUser.setAdapter(subscribeUserAdapter);

        // 🔹 ViewModel init
        MainViewModelFactory factory = new MainViewModelFactory(getContext());
        viewModel = new ViewModelProvider(this, factory).get(MainViewModel.class);
        // Shown before the observer is registered and hidden on the first non-null emission.
        dialog.showProgressDialog("Please wait",false);

        // 🔹 Observe data
        viewModel.getLiveData().observe(getViewLifecycleOwner(), result -> {
            // A null emission keeps the progress dialog open.
            if (result == null) return;
            dialog.hideProgressDialog();
            loadSubscriptionsUsers(AppDataManager.getInstance().getAll_subscribe_users());
        });

        return view;
    }

    private void loadSubscriptionsUsers(JSONArray subscribeUsers) {
        // Cleared first so that repeated emissions do not append duplicates.
        subscribeUserList.clear();

        try {
            if (subscribeUsers != null && subscribeUsers.length() > 0) {

                for (int i = 0; i < subscribeUsers.length(); i++) {
                    JSONObject o = subscribeUsers.getJSONObject(i);

                    String planType = o.optString("plan_type");

                    // Case-insensitive, so a "standard" plan type matches the name "Standard".
                    if (planName.equalsIgnoreCase(planType)){
                        SubscribeUser subscribeUser = new SubscribeUser(
                                o.optInt("subscription_id"),
                                o.optInt("plan_id"),
                                o.optString("user_id"),
                                o.optString("subscription_status"),
                                o.optString("start_date"),
                                o.optString("end_date"),
                                o.optString("name"),
                                o.optString("email"),
                                o.optString("phone"),
                                o.optString("business_name"),
                                o.optString("logo"),
                                o.optString("plan_type")
                        );
                        subscribeUserList.add(subscribeUser);
                    }

                }

            }

            // An empty list, whether from no data or no matching plan type, shows the "not
            // subscribed" text instead of the list.
            if (subscribeUserList.isEmpty()){
                showView(notSubscribeText,recyclerViewSubscribeUser);
            }else {
                showView(recyclerViewSubscribeUser,notSubscribeText);
            }

            subscribeUserAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            // If an element is not a JSON object, the list may be left partly filled and the
            // adapter is not notified.
            Toast.makeText(getContext(), "JSON parse failed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Toggles between two views, using GONE so the hidden one takes no layout space.
     */
    private void showView(View show,View hide){
        show.setVisibility(View.VISIBLE);
        hide.setVisibility(View.GONE);
    }
}
