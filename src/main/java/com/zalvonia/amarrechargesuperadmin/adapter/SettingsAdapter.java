/*
 * Renders settings rows with an icon, a title and a description. Rows that carry a switch also
 * show that switch with a coloured status label. Flipping a switch writes the new state back into
 * the SettingsModel, refreshes the label, then reports the item and value to an optional
 * OnSwitchToggleListener. Because the model is updated first, a row that scrolls off and is
 * rebound shows the state the user chose. The item with id 2365 uses Unlocked/Locked wording, and
 * every other switch row uses Enable/Disable.
 */
package com.zalvonia.amarrechargesuperadmin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.zalvonia.amarrechargesuperadmin.R;
import com.zalvonia.amarrechargesuperadmin.models.SettingsModel;

import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.ViewHolder> {

    private Context context;
    private List<SettingsModel> settingsList;

    // Interface for toggle listener
    public interface OnSwitchToggleListener {
        void onToggle(SettingsModel item, boolean isChecked);
    }

    /**
     * May be null; the switch handler then only updates the model and the label.
     */
    private OnSwitchToggleListener toggleListener;

    public SettingsAdapter(Context context, List<SettingsModel> settingsList, OnSwitchToggleListener toggleListener) {
        this.context = context;
        this.settingsList = settingsList;
        this.toggleListener = toggleListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_settings, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SettingsModel item = settingsList.get(position);
        holder.title.setText(item.title());
        holder.description.setText(item.description());
        holder.icon.setImageResource(item.iconRes());

        if (item.hasSwitch()) {
            holder.layoutSwitch.setVisibility(View.VISIBLE);
            holder.switchToggle.setOnCheckedChangeListener(null); // avoid recycle bugs
            // The old listener was removed just before this call. Without that, this programmatic
            // setChecked on a recycled view would fire the previous row's handler, write this
            // state into a different model and report a toggle the user never made.
            holder.switchToggle.setChecked(item.switchState());

            // Setting 2365 is shown as a lock instead of an enable switch
            if(item.id() == 2365){
                // This label logic mirrors the one in the listener below, and the two must change
                // together so that a freshly bound row and a just-toggled row read the same. For
                // example, id 2365 with state true reads Unlocked in green, and with false it
                // reads Locked in red.
                if (item.switchState()) {
                    holder.switchToggleText.setText("Unlocked");
                    holder.switchToggleText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.status_verified));
                } else {
                    holder.switchToggleText.setText("Locked");
                    holder.switchToggleText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red));
                }
            }else {
                if (item.switchState()) {
                    holder.switchToggleText.setText("Enable");
                    holder.switchToggleText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.status_verified));
                } else {
                    holder.switchToggleText.setText("Disable");
                    holder.switchToggleText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red));
                }
            }


            holder.switchToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Writing to the model before anything else keeps the list as the source of truth
                // when this holder is later reused for another position.
                item.setSwitchState(isChecked);
                if(item.id() == 2365){
                    if (isChecked) {
                        holder.switchToggleText.setText("Unlocked");
                        holder.switchToggleText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.status_verified));
                    } else {
                        holder.switchToggleText.setText("Locked");
                        holder.switchToggleText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red));
                    }
                }else {
                    if (isChecked) {
                        holder.switchToggleText.setText("Enable");
                        holder.switchToggleText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.status_verified));
                    } else {
                        holder.switchToggleText.setText("Disable");
                        holder.switchToggleText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red));
                    }
                }

                // The callback runs after the model and label are updated, so the owner sees an
                // item whose switchState already equals isChecked.
                if (toggleListener != null) {
                    toggleListener.onToggle(item, isChecked);
                }
            });
        } else {
            // GONE removes the switch area from the layout entirely, so rows without a switch take
            // no space for it.
            holder.layoutSwitch.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return settingsList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title, description;
        private SwitchMaterial switchToggle;
        private TextView switchToggleText;
        private LinearLayout layoutSwitch;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ivIcon);
            title = itemView.findViewById(R.id.tvTitle);
            description = itemView.findViewById(R.id.tvDescription);
            switchToggle = itemView.findViewById(R.id.switchToggle);
            switchToggleText = itemView.findViewById(R.id.switchToggleText);
            layoutSwitch = itemView.findViewById(R.id.layoutSwitch);
        }
    }
}
