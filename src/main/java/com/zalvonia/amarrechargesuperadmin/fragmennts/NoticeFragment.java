/*
 * Lists super-admin announcements and lets the user add, edit and delete them. The list is
 * refilled from the AppDataManager singleton whenever the MainViewModel's live data emits a
 * non-null value; the emitted value is used only as a signal. Add and edit both go through
 * PremiumDialog's announcement dialog, and delete goes through a confirmation dialog. All three
 * post to the server through api.createUser with the stored token and share one callback. That
 * callback only shows a result dialog and does not reload the list itself.
 */
package com.zalvonia.amarrechargesuperadmin.fragmennts;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalvonia.amarrechargesuperadmin.R;
import com.zalvonia.amarrechargesuperadmin.adapter.SuperAdminAnnouncementAdapter;
import com.zalvonia.amarrechargesuperadmin.api.ApiManager;
import com.zalvonia.amarrechargesuperadmin.api.ApiRequest;
import com.zalvonia.amarrechargesuperadmin.app.PremiumDialog;
import com.zalvonia.amarrechargesuperadmin.helpers.SharedPrefManager;
import com.zalvonia.amarrechargesuperadmin.models.SuperAdminAnnouncement;
import com.zalvonia.amarrechargesuperadmin.utils.AppDataManager;
import com.zalvonia.amarrechargesuperadmin.utils.MainViewModel;
import com.zalvonia.amarrechargesuperadmin.utils.MainViewModelFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeFragment extends BaseFragment {

    private SharedPrefManager pref;
    private MainViewModel viewModel;
    private ApiManager api;
    private PremiumDialog dialog;
    private MaterialToolbar materialToolbar;
    private FloatingActionButton btnAdd;
    private SuperAdminAnnouncementAdapter adapter;
    /**
     * Final so the adapter and loadAnnouncements always share this one instance, which is cleared
     * and refilled in place.
     */
    private final List<SuperAdminAnnouncement> list = new ArrayList<>();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipe;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_notice, container, false);

        MainViewModelFactory factory =
                new MainViewModelFactory(getContext());

        viewModel = new ViewModelProvider(
                this,
                factory
        ).get(MainViewModel.class);

        // The observer is registered before init and setupRecycler. This works because LiveData
        // delivers to a view-lifecycle owner only once it is started, which is after onCreateView
        // returns, so swipe and adapter are set by then.
        viewModel.getLiveData().observe(getViewLifecycleOwner(), model -> {
            if(model==null){
                return;
            }
            loadAnnouncements(AppDataManager.getInstance().getSuper_admin_announcements());
        });

        init(view);
        setupRecycler();

        btnAdd.setOnClickListener(v -> openAddDialog());
        swipeRefresh(swipe,viewModel);

        return view;
    }

    /**
     * Besides binding views, this creates the dialog, API and preference helpers that every action
     * method below depends on.
     */
    private void init(View view){

        btnAdd = view.findViewById(R.id.btnAddAnnounsment);
        swipe=view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.reciclerViewAddAnnounsment);

        dialog = new PremiumDialog(getContext());
        api = new ApiManager(getContext());
        pref = SharedPrefManager.getInstance(getContext());
    }

    private void setupRecycler(){

        adapter=new SuperAdminAnnouncementAdapter(getContext(), list, new SuperAdminAnnouncementAdapter.OnAnnouncementActionListener() {
            @Override
            public void onEdit(SuperAdminAnnouncement announcement) {
                openEditDialog(announcement);
            }

            @Override
            public void onDeleteRequest(SuperAdminAnnouncement announcement) {
                showDeleteDialog(announcement);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Stops the refresh spinner first, even when data is null. A null array leaves the current
     * list untouched. The id and status are kept as strings exactly as the server sent them.
     */
    private void loadAnnouncements(JSONArray data){
        swipe.setRefreshing(false);
        if(data==null){
            return;
        }
        try{

            list.clear();

            for(int i=0;i<data.length();i++){

                JSONObject o=data.getJSONObject(i);

                SuperAdminAnnouncement item=new SuperAdminAnnouncement(
                        o.optString("id"),
                        o.optString("super_admin_id"),
                        o.optString("role"),
                        o.optString("title"),
                        o.optString("message"),
                        o.optString("status"),
                        o.optString("created_at")
                );

                list.add(item);
            }

            // The notify is posted to the RecyclerView's message queue rather than run directly
            // from the observer callback.
            recyclerView.post(() -> adapter.notifyDataSetChanged());

        }catch(Exception e){

            Log.e("ANNOUNCEMENT","Parse error",e);
        }
    }

    /**
     * Opens the dialog with empty title and message and status 1 preset. The dialog reports
     * (title, status, message), and the lambda reorders them into sendAnnouncement's (title,
     * message, status).
     */
    private void openAddDialog(){

        dialog.showAddAnnouncementDialog(
                "Publish",
                "Cancel",
                "",
                "",
                1,
                (title, status, message) -> sendAnnouncement(title, message, status));
    }

    /**
     * Posts "add_announcement" with the status sent as a decimal string, for example 1 becomes
     * "1".
     */
    private void sendAnnouncement(String title, String msg, int status){

        Map<String,String> map=new HashMap<>();
        map.put("title", title);
        map.put("message", msg);
        map.put("status", String.valueOf(status));
        map.put("token",pref.getToken());
        api.createUser("add_announcement",map,callback());
    }

    /**
     * Integer.parseInt needs a numeric status string. If the server omitted status, optString
     * stored "", parseInt throws NumberFormatException, and the dialog does not open.
     */
    private void openEditDialog(SuperAdminAnnouncement item){

        dialog.showAddAnnouncementDialog(
                "Update",
                "Cancel",
                item.getTitle(),
                item.getMessage(),
                Integer.parseInt(item.getStatus()),
                (title, status, message) -> updateAnnouncement(item.getId(), title, message, status));
    }

    /**
     * Same fields as an add plus the announcement id, and it shows a progress dialog that the
     * shared callback hides.
     */
    private void updateAnnouncement(String id,String title,String msg,int status){

        Map<String,String> map=new HashMap<>();
        map.put("id",id);
        map.put("title",title);
        map.put("message",msg);
        map.put("status",String.valueOf(status));
        map.put("token",pref.getToken());
        dialog.showProgressDialog("Please wait",false);
        api.createUser("update_announcement",map,callback());
    }

    private void showDeleteDialog(SuperAdminAnnouncement item){

        // The Delete action calls deleteAnnouncement with the item's id, and Cancel is an empty
        // listener, so only Delete sends a request.
        dialog.showDialog("Delete Announcement","Are you sure you want to delete this announcement?",getContext().getDrawable(R.drawable.logo),"Delete",v -> deleteAnnouncement(item.getId()),null,null,"Cancel",v -> { });
    }

    private void deleteAnnouncement(String id){

        Map<String,String> map=new HashMap<>();
        map.put("id",id);
        map.put("token",pref.getToken());
        dialog.showProgressDialog("Please wait",false);
        api.createUser("delete_announcement",map,callback());
    }

    /**
     * Returns a new callback per request. Status 1 shows the server message as a success, while
     * any other or missing status shows it as a failure. A reply that is not JSON shows the
     * exception message under Parsing Error.
     */
    private ApiRequest.ApiCallback callback(){

        return new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                if (!isAdded()) return;
                dialog.hideProgressDialog();
                try{
                    JSONObject object = new JSONObject(response);
                    int status = object.optInt("status", 0);
                    String msg = object.optString("message");

                    if (status == 1) {
                        dialog.showDialog("Announcement Successful", msg, getResources().getDrawable(R.drawable.logo), "Okey", null, null, null, null, null);
                    } else {
                        dialog.showDialog("Announcement Failed", msg, getResources().getDrawable(R.drawable.logo), "Okey", null, null, null, null, null);
                    }
                }catch (Exception e){
                    dialog.showDialog("Parsing Error", e.getMessage(), getResources().getDrawable(R.drawable.logo), "Okey", null, null, null, null, null);
                }
            }

            @Override
            public void onError(String error) {
                if (!isAdded()) return;
                dialog.hideProgressDialog();
                dialog.showDialog("Announcement Failed", error, getResources().getDrawable(R.drawable.logo), "Okey", null, null, null, null, null);
            }
        };
    }
}
