/*
 * Shows type names as checkable rows and keeps the user's picks in a HashSet that callers read
 * through getSelectedTypes. The set, not the views, holds the state: each bind sets the checkbox
 * from it, so recycled rows show the right check. Both a row click and a direct checkbox click
 * update it.
 */
package com.zalvonia.amarrechargesuperadmin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvonia.amarrechargesuperadmin.R;

import java.util.ArrayList;
import java.util.HashSet;

public class TypesAdapter extends RecyclerView.Adapter<TypesAdapter.ViewHolder> {
    private Context context;
    private ArrayList<String> typeList;
    /**
     * Because this is a set, two rows with the same name share one selection: checking either one
     * marks both once they rebind.
     */
    private HashSet<String> selectedTypes;

    public TypesAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.typeList = list;
        this.selectedTypes = new HashSet<>();
    }

    /**
     * Returns the live set, so later clicks keep changing what the caller holds.
     */
    public HashSet<String> getSelectedTypes() {
        return selectedTypes;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_trx_type, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String type = typeList.get(position);
        holder.tvTypesName.setText(type);

        // Check state
        holder.cbType.setChecked(selectedTypes.contains(type));

        // Full row ক্লিক করলে toggle হবে
        holder.itemView.setOnClickListener(v -> {
            // A row click flips the set and the checkbox together, keeping them in step.
            if (selectedTypes.contains(type)) {
                selectedTypes.remove(type);
                holder.cbType.setChecked(false);
            } else {
                selectedTypes.add(type);
                holder.cbType.setChecked(true);
            }
        });

        // Checkbox clickable but does not break toggle
        holder.cbType.setOnClickListener(v -> {
            // By the time this runs, the checkbox has already flipped isChecked, so the set
            // follows the new state. The checkbox consumes the click, so the row listener does not
            // also fire and undo it.
            if (holder.cbType.isChecked()) selectedTypes.add(type);
            else selectedTypes.remove(type);
        });
    }

    @Override
    public int getItemCount() {
        return typeList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox cbType;
        TextView tvTypesName;

        public ViewHolder(View itemView) {
            super(itemView);
            cbType = itemView.findViewById(R.id.cbType);
            tvTypesName = itemView.findViewById(R.id.tvTypesName);
        }
    }
}
