/*
 * Binds AdminUser records to reseller_item rows in a RecyclerView. Each row shows name, phone,
 * account number, level, business name, a colored plan label, an active or inactive status, and a
 * logo or a placeholder animation. A "new" badge appears for accounts created within the last
 * seven days. The account number can be copied to the clipboard, and a tap on the row passes its
 * AdminUser to the optional OnItemClickListener. Visibility and color are set in both branches of
 * each check on every bind, because holders are reused for other rows.
 */
package com.zalvonia.amarrechargesuperadmin.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.card.MaterialCardView;
import com.zalvonia.amarrechargesuperadmin.R;
import com.zalvonia.amarrechargesuperadmin.models.AdminUser;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AdminResellerAdapter extends RecyclerView.Adapter<AdminResellerAdapter.ViewHolder> {

    /**
     * Callback for a tap on a whole row; it receives the AdminUser bound to that row.
     */
    public interface OnItemClickListener {
        void onItemClick(AdminUser admin);
    }

    /**
     * The constructor stores the caller's list reference, so changes the owner makes appear only
     * after a notify call.
     */
    private List<AdminUser> adminList;
    private Context context;
    private OnItemClickListener listener;

    public AdminResellerAdapter(Context context, List<AdminUser> adminList, OnItemClickListener listener) {
        this.context = context;
        this.adminList = adminList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public AdminResellerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.reseller_item, parent, false);
        return new AdminResellerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        final AdminUser admin = adminList.get(position);

        String createdAt = admin.getCreatedAt();

        // Parses createdAt as local time in exactly this pattern; a string in any other layout
        // throws and falls through to the catch below.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);


        // If parsing fails, including for a null createdAt, the badge is hidden, so a recycled
        // holder does not keep the previous row's badge.
        try {
            Date date = sdf.parse(createdAt);
            long createdTime = date.getTime();
            long currentTime = System.currentTimeMillis();

            // Whole days since creation, rounded down at 86,400,000 ms per day. An account created
            // 6 days 23 hours ago gives 6 and still shows the badge, while one created exactly 7
            // days ago gives 7 and hides it. A createdAt in the future gives a negative count and
            // also shows the badge.
            long diffInDays = (currentTime - createdTime) / (1000 * 60 * 60 * 24);

            if (diffInDays < 7) {
                holder.newUserShow.setVisibility(View.VISIBLE);

            } else {
                holder.newUserShow.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            holder.newUserShow.setVisibility(View.GONE);
        }

        holder.txtName.setText(admin.getName());
        holder.txtMobile.setText(admin.getPhone());
        holder.txtAccountNumber.setText(admin.getUser_id());
        holder.tvLevel.setText("Level: " + admin.getType());
        holder.tvBusinessName.setText(admin.getBusinessName());

        // Plan names compare ignoring case to pick the color, while the text is always the raw
        // plan_type; any other plan gets the verified color.
        if (admin.getPlan_type().equalsIgnoreCase("Free")) {
            holder.tvPlan.setText(admin.getPlan_type());
            holder.tvPlan.setTextColor(ContextCompat.getColor(context, R.color.red));
        } else if (admin.getPlan_type().equalsIgnoreCase("Standard")) {
            holder.tvPlan.setText(admin.getPlan_type());
            holder.tvPlan.setTextColor(ContextCompat.getColor(context, R.color.accentPurple));
        } else if (admin.getPlan_type().equalsIgnoreCase("Premium")) {
            holder.tvPlan.setText(admin.getPlan_type());
            holder.tvPlan.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryDarkVariant));
        } else {
            holder.tvPlan.setText(admin.getPlan_type());
            holder.tvPlan.setTextColor(ContextCompat.getColor(context, R.color.status_verified));
        }

        // Only a status of exactly 1 counts as active; every other value reads Inactive.
        if (admin.getStatus() == 1) {
            holder.tvStatus.setText("Active");
            holder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.status_verified));
        } else {
            holder.tvStatus.setText("Inactive");
            holder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.status_unverified));
        }

        // The literal string "null" is treated like an empty logo, and both fall back to the
        // Lottie animation.
        if (!admin.getLogo().equalsIgnoreCase("null") && !admin.getLogo().isEmpty()) {
            holder.lottieAnimationLogo.setVisibility(View.GONE);
            holder.cardImageLogo.setVisibility(View.VISIBLE);
            // The bundled logo drawable shows while the image loads and stays if the URL fails.
            Picasso.get()
                    .load(admin.getLogo())
                    .placeholder(R.drawable.logo)
                    .error(R.drawable.logo)
                    .into(holder.imageviewLogo);
        } else {
            holder.lottieAnimationLogo.setVisibility(View.VISIBLE);
            holder.cardImageLogo.setVisibility(View.GONE);
        }


        holder.cardAccountNumberCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the text shown in the row, read from the view at click time, rather than
                // a field of admin.
                String numberText = holder.txtAccountNumber.getText().toString();
                ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Account Number", numberText);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(v.getContext(), "Account Number Copied", Toast.LENGTH_SHORT).show();
            }
        });

        // admin is captured at bind time, and the listener is replaced on each rebind, so a reused
        // holder reports its current row.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(admin);
        });

    }

    @Override
    public int getItemCount() {
        return adminList.size();
    }

    /**
     * Holds the row's child views, looked up once when the holder is created.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageviewLogo;
        private TextView txtName, txtMobile, txtAccountNumber, tvLevel, tvStatus, tvBusinessName, tvPlan;
        private MaterialCardView cardAccountNumberCopy, cardImageLogo;
        private LottieAnimationView lottieAnimationLogo;
        private FrameLayout newUserShow;

        public ViewHolder(View itemView) {
            super(itemView);
            imageviewLogo = itemView.findViewById(R.id.imageviewLogo);
            txtName = itemView.findViewById(R.id.txtName);
            txtMobile = itemView.findViewById(R.id.txtMobile);
            txtAccountNumber = itemView.findViewById(R.id.txtAccountNumber);
            tvLevel = itemView.findViewById(R.id.tvLevel);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvBusinessName = itemView.findViewById(R.id.tvBusinessName);
            tvPlan = itemView.findViewById(R.id.tvPlan);
            cardAccountNumberCopy = itemView.findViewById(R.id.cardAccountNumberCopy);
            lottieAnimationLogo = itemView.findViewById(R.id.lottieAnimationLogo);
            cardImageLogo = itemView.findViewById(R.id.cardImageLogo);
            newUserShow = itemView.findViewById(R.id.newUserShow);
        }
    }
}
