/*
 * Shows the super-admin notification list supplied by a shared MainViewModel and keeps the list,
 * the empty-state text and the MainActivity badge in step. Tapping an unread item marks it read,
 * and delete asks for confirmation first. A progress dialog stays up until the first non-null
 * LiveData result reaches loadNotifications, which rebuilds notificationList in place, sorts it
 * newest first and refreshes the adapter. Server updates are sent first, and the local list
 * changes only in the success callback.
 */
package com.zalvonia.amarrechargesuperadmin;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.zalvonia.amarrechargesuperadmin.adapter.NotificationAdapter;
import com.zalvonia.amarrechargesuperadmin.api.ApiManager;
import com.zalvonia.amarrechargesuperadmin.api.ApiRequest;
import com.zalvonia.amarrechargesuperadmin.app.PremiumDialog;
import com.zalvonia.amarrechargesuperadmin.models.NotificationModel;
import com.zalvonia.amarrechargesuperadmin.utils.AppDataManager;
import com.zalvonia.amarrechargesuperadmin.utils.MainViewModel;
import com.zalvonia.amarrechargesuperadmin.utils.MainViewModelFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationView extends BaseActivity {
    private MaterialToolbar materialToolbar;
    private RecyclerView recyclerView;
    private TextView tvNoNotification;

    /**
     * The adapter is given this same instance, so the list must be cleared and refilled rather
     * than reassigned. Each change must be followed by a notify call on the adapter.
     */
    private ArrayList<NotificationModel> notificationList = new ArrayList<>();
    private NotificationAdapter adapter;

    private ApiManager apiManager;
    private PremiumDialog dialog;
    private MainViewModel viewModel;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_view);

        AppDataManager.init(this);
        dialog = new PremiumDialog(this);
        apiManager = new ApiManager(this);

        initView();
        MainViewModelFactory factory = new MainViewModelFactory(this);
        viewModel = new ViewModelProvider(this, factory).get(MainViewModel.class);

        // hideProgressDialog is called in loadNotifications, so the dialog remains until the first
        // non-null result arrives.
        dialog.showProgressDialog("Please wait", false);

        // Null results are ignored. Every later non-null result fully replaces the list.
        viewModel.getLiveData().observe(this, result -> {
            if (result == null) return;



            loadNotifications(result.superAdminNotifications);


        });

        // swipeRefreshLayout is assigned in initView, so this call must come after initView.
        swipeRefresh(swipeRefreshLayout,viewModel);
    }

    private void initView() {
        tvNoNotification = findViewById(R.id.tvNoNotification);
        materialToolbar = findViewById(R.id.materialToolbar);
        materialToolbar.setNavigationOnClickListener(v -> onBackPressed());

        recyclerView = findViewById(R.id.notificationRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new NotificationAdapter(
                notificationList,
                (item, position) -> {

                    // Only unread items (is_read 0) send a request, and tapping an already-read
                    // item does nothing. The row is located by id when the reply arrives, so
                    // position is not used.
                    if(item.is_read() == 0) {
                        updateNotification(item.id(), false);
                    }
                },
                (item, position) -> {

                    // "Yes" sends a delete request for this id. The "No" action has an empty
                    // handler.
                    dialog.showDialog("Delete Notification", "Are you sure you want to delete this notification?",
                            getDrawable(R.drawable.logo), "Yes", v -> updateNotification(item.id(), true), "No", v -> {

                            }
                    ,null,null);

                }

        );

        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);



    }

    private void loadNotifications(JSONArray array) {
        // The dialog is hidden before parsing, so a parse failure still dismisses it.
        dialog.hideProgressDialog();
        notificationList.clear();
        try {
            int unReadCount = 0;
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);


                // Missing fields default to 0 for optInt and "" for optString. An entry without
                // is_read therefore counts as unread.
                NotificationModel model = new NotificationModel(
                        obj.optInt("notification_id"),
                        obj.optString("sender_user_id"),
                        obj.optString("sender_phone"),
                        obj.optString("sender_type"),
                        obj.optString("notifications_type"),
                        obj.optString("notification_title"),
                        obj.optString("notification_message"),
                        obj.optInt("is_read", 0),
                        obj.optInt("status", 0),
                        obj.optString("priority"),
                        obj.optString("target"),
                        obj.optString("created_at"),
                        obj.optString("updated_at")
                );

                if(model.is_read() == 0) unReadCount++;

                notificationList.add(model);
            }


            // Sorting descending by string compares created_at text, which matches time order only
            // when every value shares one fixed-width format such as year-month-day
            // hour:minute:second. Collections.sort is stable, so equal timestamps keep their
            // server order.
            Collections.sort(notificationList, (a, b) -> b.created_at().compareTo(a.created_at()));

            adapter.notifyDataSetChanged();
            // The badge shows the number of entries with is_read 0 in this load. For example, 3
            // unread out of 10 sets it to 3.
            MainActivity.updateNotificationBadge(unReadCount);
            if (notificationList.isEmpty()) {
                tvNoNotification.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                tvNoNotification.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }



        } catch (JSONException e) {
            // A malformed entry jumps here, skipping the adapter refresh, the badge and the
            // empty-state toggle.
            Toast.makeText(this, "Parse error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The entry is looked up by its id when the reply arrives, because another delete or a reload
     * in between may have moved it or removed it.
     */
    private void updateNotification(int notificationId,boolean delete) {

        Map<String, String> params = new HashMap<>();
        // The "notification_delete" flag is "1" for a delete request and "0" for the mark-as-read
        // request.
        params.put("notification_id_sa", String.valueOf(notificationId));
        params.put("notification_delete", delete ? "1" : "0");

        apiManager.createUser("super_admin_notification_update", params, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // The linear scan keeps the last index with this id. If it stays -1, the entry is
                // no longer listed and the reply is dropped.
                int position = -1;
                for (int i = 0; i < notificationList.size(); i++) {
                    if (notificationList.get(i).id() == notificationId) position = i;
                }
                if (position < 0) return;
                if(delete) {
                    // Removing from the shared list and then calling notifyItemRemoved with the
                    // same index keeps the adapter positions aligned without a full rebind.
                    notificationList.remove(position);
                    adapter.notifyItemRemoved(position);
                } else {
                    // Mark as read locally
                    notificationList.get(position).setIs_read(1);
                    // setIs_read mutates the shared model in place, so notifyItemChanged redraws
                    // that row with its new state.
                    adapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onError(String error) {

                Toast.makeText(NotificationView.this, "Failed to update notification", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
