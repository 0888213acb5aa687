/*
 * Lists subscribed users with their contact, business, plan, subscription dates and status, and
 * lets the admin copy the user id shown as the account number. Each bind fills the cached views
 * and installs a copy handler on the account card. It then chooses between a remote logo loaded
 * with Picasso and a Lottie animation. The copy handler reads the text currently displayed, so it
 * copies exactly what the row shows. Visibility of both logo views is set on every bind because
 * holders are recycled between users with and without logos.
 */
package com.zalvonia.amarrechargesuperadmin.adapter;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.card.MaterialCardView;
import com.zalvonia.amarrechargesuperadmin.R;
import com.zalvonia.amarrechargesuperadmin.helpers.DateTimeHelper;
import com.zalvonia.amarrechargesuperadmin.models.SubscribeUser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SubscribeUserAdapter extends RecyclerView.Adapter<SubscribeUserAdapter.ViewHolder> {

    private Context context;
    private ArrayList<SubscribeUser> list;

    public SubscribeUserAdapter(Context context, ArrayList<SubscribeUser> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_subscribe_user, parent, false);
        return new ViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SubscribeUser obj = list.get(position);

        holder.tvName.setText(obj.name());
        holder.tvPhone.setText(obj.phone());
        holder.tvBusiness.setText(obj.business_name());
        holder.tvPlan.setText(obj.plan_type());
        holder.startDate.setText(DateTimeHelper.formatDateTime(obj.start_date()));
        holder.endDate.setText(DateTimeHelper.formatDateTime(obj.end_date()));

        holder.txtAccountNumber.setText(obj.user_id());

        holder.cardAccountNumberCopy.setOnClickListener(v -> {
            // Trimming makes a value of only spaces count as empty, which shows the "No account
            // number" toast instead of copying blanks.
            String toCopy = holder.txtAccountNumber.getText().toString().trim();
            if (!toCopy.isEmpty()) {
                // The label "Account Number" only describes the clip; the copied content is toCopy
                // alone.
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Account Number", toCopy);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, "Account number copied", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "No account number to copy", Toast.LENGTH_SHORT).show();
            }
        });

        // Status check
        if ("Active".equalsIgnoreCase(obj.subscription_status())) {
            // The comparison ignores case, so "active" or "ACTIVE" both show Active. Any other
            // value shows Expired, including null, because the literal is the receiver of
            // equalsIgnoreCase.
            holder.tvStatus.setText("Active");
            holder.tvStatus.setTextColor(context.getResources().getColor(R.color.status_verified));
        } else {
            holder.tvStatus.setText("Expired");
            holder.tvStatus.setTextColor(context.getResources().getColor(R.color.status_unverified));
        }


        // A logo equal to the text "null", in any letter case, is treated as absent and shows the
        // Lottie animation instead. Any other string is handed to Picasso as the image to load.
        if(!obj.logo().equalsIgnoreCase("null")) {
            holder.cardImageLogo.setVisibility(View.VISIBLE);
            holder.lottieAnimationLogo.setVisibility(View.GONE);
            // Picasso shows the banner drawable while loading and the shield drawable if the load
            // fails, so the logo card is not left empty.
            Picasso.get().load(obj.logo()).placeholder(R.drawable.banner)
                    .error(R.drawable.shield_lock_24px)
                    .into(holder.imageviewLogo);
        }else {
            holder.cardImageLogo.setVisibility(View.GONE);
            holder.lottieAnimationLogo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName, tvPhone, tvBusiness, tvPlan, tvStatus;
        private TextView txtAccountNumber;
        private ImageView imageviewLogo;
        private MaterialCardView cardImageLogo;
        private LottieAnimationView  lottieAnimationLogo;
        private TextView startDate;
        private TextView endDate;
        private MaterialCardView cardAccountNumberCopy;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvPhone = itemView.findViewById(R.id.tvPhone);
            tvBusiness = itemView.findViewById(R.id.tvBusinessName);
            tvPlan = itemView.findViewById(R.id.tvPlan);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            txtAccountNumber = itemView.findViewById(R.id.txtAccountNumber);

            imageviewLogo = itemView.findViewById(R.id.imageviewLogo);
            cardImageLogo = itemView.findViewById(R.id.cardImageLogo);
            lottieAnimationLogo = itemView.findViewById(R.id.lottieAnimationLogo);

            startDate = itemView.findViewById(R.id.startDate);
            endDate = itemView.findViewById(R.id.endDate);

            cardAccountNumberCopy = itemView.findViewById(R.id.cardAccountNumberCopy);
        }
    }
}
