/*
 * Binds a list of reseller records to rows of the reseller_item layout and opens
 * AdminResellerDetailActivity when a row is tapped. onCreateViewHolder inflates a row and the
 * ViewHolder caches its five text views. onBindViewHolder fills those views from the model at that
 * position and attaches a click handler. The handler copies each field of the record into Intent
 * extras, so the detail screen receives plain values taken at click time rather than the model
 * object.
 */
package com.zalvonia.amarrechargesuperadmin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvonia.amarrechargesuperadmin.AdminResellerDetailActivity;
import com.zalvonia.amarrechargesuperadmin.R;
import com.zalvonia.amarrechargesuperadmin.models.MyResellerModel;

import java.util.List;

public class MyResellerAdapter extends RecyclerView.Adapter<MyResellerAdapter.ViewHolder> {

    /**
     * Used both to inflate rows and to start the detail activity, so it must stay valid for as
     * long as the adapter is attached.
     */
    private Context context;
    private List<MyResellerModel> list;

    public MyResellerAdapter(Context context, List<MyResellerModel> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.reseller_item, parent, false);
        return new ViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MyResellerModel obj = list.get(position);

        holder.txtName.setText(obj.getName());
        holder.txtMobile.setText("Mobile : " + obj.getMobile());
        holder.txtAccountNumber.setText("Balance : " + obj.getBalance() + " BDT");
        holder.tvLevel.setText("Level : " + obj.getCustype());

        // Status 1 shows Active and 0 shows Inactive. Every other value, for example 2 or -1,
        // falls through to In Review with the secondary colour.
        if (obj.getStatus() == 1) {
            holder.tvStatus.setText("Active");
            holder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.status_verified));
        } else if (obj.getStatus() == 0) {
            holder.tvStatus.setText("Inactive");
            holder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.status_unverified));
        } else {
            holder.tvStatus.setText("In Review");
            holder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryVariant));
        }

        // The lambda captures obj from this bind, and a recycled holder gets a new listener on
        // each rebind, so a tap always opens the record the row currently shows.
        holder.itemView.setOnClickListener(v -> {
            Intent i = new Intent(context, AdminResellerDetailActivity.class);
            i.putExtra("id", obj.getId());
            i.putExtra("username", obj.getUsername());
            i.putExtra("name", obj.getName());
            i.putExtra("mobile", obj.getMobile());
            i.putExtra("email", obj.getEmail());
            i.putExtra("custype", obj.getCustype());
            i.putExtra("p_id", obj.getP_id());
            i.putExtra("balance", obj.getBalance());
            i.putExtra("status", obj.getStatus());
            i.putExtra("nid", obj.getNid());
            i.putExtra("birth", obj.getBirth());
            i.putExtra("create_date", obj.getCreate_date());
            i.putExtra("parent_name", obj.getParent_name());

            // Context may not be an Activity
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(i);
        });
    }

    @Override
    public int getItemCount() {
        // Reads the live list size, so the row count follows whatever the shared list holds when
        // the RecyclerView asks.
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtName, txtMobile, txtAccountNumber;
        TextView tvLevel, tvStatus;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            txtMobile = itemView.findViewById(R.id.txtMobile);
            txtAccountNumber = itemView.findViewById(R.id.txtAccountNumber);
            tvLevel = itemView.findViewById(R.id.tvLevel);
            tvStatus = itemView.findViewById(R.id.tvStatus);
        }
    }
}
