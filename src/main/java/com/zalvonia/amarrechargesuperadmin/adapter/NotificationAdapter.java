/*
 * Shows notifications as rows of item_notification, each with a title, a message and a formatted
 * time, and colours unread entries differently from read ones. Taps and long presses are forwarded
 * to two optional callbacks supplied by the owning screen, which decides what happens next. The
 * adapter itself never changes the list or the read flag.
 */
package com.zalvonia.amarrechargesuperadmin.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvonia.amarrechargesuperadmin.R;
import com.zalvonia.amarrechargesuperadmin.helpers.DateTimeHelper;
import com.zalvonia.amarrechargesuperadmin.models.NotificationModel;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    private ArrayList<NotificationModel> list;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public interface OnItemClickListener {
        void onItemClick(NotificationModel notification, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(NotificationModel notification, int position);
    }

    /**
     * Either listener may be null; the gesture handlers check before calling.
     */
    public NotificationAdapter(ArrayList<NotificationModel> list,
                               OnItemClickListener clickListener,
                               OnItemLongClickListener longClickListener) {
        this.list = list;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notification, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NotificationModel noti = list.get(position);
        holder.title.setText(noti.notification_title());
        holder.message.setText(noti.notification_message());
        holder.date.setText(DateTimeHelper.formatDateTime(noti.created_at()));

        // An is_read value of 0 means unread, and any other value, such as 1, counts as read. Both
        // colours are set on every bind because a recycled view would otherwise keep the colour of
        // the row it last showed.
        boolean isUnread = noti.is_read() == 0;

        holder.title.setTextColor(ContextCompat.getColor(
                holder.itemView.getContext(),
                isUnread ? R.color.colorSecondary : R.color.backgroundDark));

        holder.message.setTextColor(ContextCompat.getColor(
                holder.itemView.getContext(),
                isUnread ? R.color.colorSecondaryDarkVariant : R.color.surfaceDark));

        holder.itemView.setOnClickListener(v -> {
            // The position is read when the click happens rather than captured at bind time, so it
            // reflects inserts or removals made after the row was bound.
            if (clickListener != null)
                clickListener.onItemClick(noti, holder.getAdapterPosition());
        });

        holder.itemView.setOnLongClickListener(v -> {
            if (longClickListener != null)
                longClickListener.onItemLongClick(noti, holder.getAdapterPosition());
            // Returning true consumes the long press, so the ordinary click callback does not also
            // fire for the same gesture.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title, message, date;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.notiTitle);
            message = itemView.findViewById(R.id.notiMessage);
            date = itemView.findViewById(R.id.notiDate);
        }
    }
}
