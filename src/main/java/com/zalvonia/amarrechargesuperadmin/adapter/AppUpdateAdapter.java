/*
 * Lists app update entries in a RecyclerView, filling each row with the target app, title, package
 * name, APK link and version numbers from the model. The Learn more card opens AppDetailsActivity
 * with the whole model as an extra. Taps and long presses on the row go to the
 * OnItemClickListener. updateList swaps in a new list and redraws every row.
 */
package com.zalvonia.amarrechargesuperadmin.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.zalvonia.amarrechargesuperadmin.AppDetailsActivity;
import com.zalvonia.amarrechargesuperadmin.R;
import com.zalvonia.amarrechargesuperadmin.models.AppUpdateDetailsModel;

import java.util.List;

public class AppUpdateAdapter extends RecyclerView.Adapter<AppUpdateAdapter.ViewHolder> {

    private Context context;
    private List<AppUpdateDetailsModel> list;
    private OnItemClickListener listener;

    /**
     * Row callbacks; a long press counts as handled only when a listener is present.
     */
    public interface OnItemClickListener {
        void onItemClick(AppUpdateDetailsModel model);
        void onItemLongClick(AppUpdateDetailsModel model);
    }

    public AppUpdateAdapter(Context context,
                            List<AppUpdateDetailsModel> list,
                            OnItemClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_update_app, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder,
                                 int position) {

        AppUpdateDetailsModel model = list.get(position);

        holder.tvTarget.setText(model.target_app());
        holder.tvUpdateTitle.setText(model.update_title());
        holder.tvPackage_name.setText(model.package_name());
        holder.tvApkUrl.setText(model.apk_url());
        // Version values are joined to a label, so version code 12 shows "Version Code : 12".
        holder.tvVersionCode.setText("Version Code : " + model.version_code());
        holder.tvVersionName.setText("Version Name : " + model.version_name());

        holder.btnLearnMore.setOnClickListener(v->{
            Intent intent = new Intent(context, AppDetailsActivity.class);
            // The model is stored under the key app_data, which AppDetailsActivity has to read
            // back with that same key.
            intent.putExtra("app_data", model);
            context.startActivity(intent);
        });

        holder.itemView.setOnClickListener(v -> {
            if (listener != null)
                listener.onItemClick(model);
        });

        // With no listener the lambda returns false, so the long press is left unhandled for the
        // system to process normally.
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onItemLongClick(model);
                return true;
            }
            return false;
        });
    }


    @Override
    public int getItemCount() {
        // The list from the constructor or from updateList must be non-null, because size() is
        // called on it directly.
        return list.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTarget,tvUpdateTitle,tvMessage,tvPackage_name,tvApkUrl
                ,tvVersionCode,tvVersionName,tvForce;
        private MaterialCardView btnLearnMore;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvTarget = itemView.findViewById(R.id.tvTargetApp);
            tvUpdateTitle = itemView.findViewById(R.id.tvUpdateTitle);
            tvPackage_name = itemView.findViewById(R.id.tvPackage_name);
            tvApkUrl = itemView.findViewById(R.id.tvApkUrl);
            tvVersionCode = itemView.findViewById(R.id.tvVersionCode);
            tvVersionName = itemView.findViewById(R.id.tvVersionName);
            btnLearnMore = itemView.findViewById(R.id.btnLearnMore);
        }
    }

    /**
     * Replaces the list reference rather than copying into it, so later changes to newList show on
     * the next bind. notifyDataSetChanged rebinds all rows without item animations.
     */
    public void updateList(List<AppUpdateDetailsModel> newList) {
        this.list = newList;
        notifyDataSetChanged();
    }
}
