/*
 * Lists super-admin announcements, each with a title, a message, a formatted creation time and a
 * Published or Draft label, and hands row gestures to an OnAnnouncementActionListener. A tap asks
 * the listener to edit the announcement and a long press asks it to delete it. The adapter never
 * changes the list itself, so the owner has to update the list and notify the adapter afterwards.
 */
package com.zalvonia.amarrechargesuperadmin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvonia.amarrechargesuperadmin.R;
import com.zalvonia.amarrechargesuperadmin.helpers.DateTimeHelper;
import com.zalvonia.amarrechargesuperadmin.models.SuperAdminAnnouncement;

import java.util.List;

public class SuperAdminAnnouncementAdapter extends RecyclerView.Adapter<SuperAdminAnnouncementAdapter.ViewHolder> {

    public interface OnAnnouncementActionListener {
        void onEdit(SuperAdminAnnouncement announcement);
        void onDeleteRequest(SuperAdminAnnouncement announcement);
    }

    private final Context context;
    private final List<SuperAdminAnnouncement> list;
    /**
     * Optional; when null, taps and long presses do nothing.
     */
    private final SuperAdminAnnouncementAdapter.OnAnnouncementActionListener listener;

    public SuperAdminAnnouncementAdapter(Context context,
                                         List<SuperAdminAnnouncement> list,
                                         SuperAdminAnnouncementAdapter.OnAnnouncementActionListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_admin_announcement, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SuperAdminAnnouncement obj = list.get(position);

        holder.tvTitle.setText(obj.getTitle());
        holder.tvMessage.setText(obj.getMessage());
        holder.tvCreatedAt.setText(DateTimeHelper.formatDateTime(obj.getCreatedAt()));
        // Status is a string: exactly "1" shows Published, and anything else, such as "0" or "2",
        // shows Draft.
        holder.tvStatus.setText(obj.getStatus().equals("1") ? "Published" : "Draft");

        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onEdit(obj);
        });

        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) listener.onDeleteRequest(obj);
            // Returning true consumes the long press, so the edit tap does not also fire after a
            // delete request.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvMessage, tvStatus, tvCreatedAt;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvMessage = itemView.findViewById(R.id.tvMessage);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvCreatedAt = itemView.findViewById(R.id.tvCreatedAt);
        }
    }
}
