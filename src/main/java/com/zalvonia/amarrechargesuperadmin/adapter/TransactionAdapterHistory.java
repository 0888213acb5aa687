/*
 * Binds a list of Transaction records into history rows showing date, time, description,
 * reference, status and a signed, colored amount. Each row has two actions. The copy icon puts the
 * reference ID on the clipboard. Tapping the row opens a detail dialog from the one PremiumDialog
 * created with the adapter, and its Share button renders the dialog's lastDialogView to a PNG in
 * the external cache, then hands it to a share chooser through a FileProvider URI. Because that
 * dialog is shared by every row, Share captures whatever view it last recorded.
 */
package com.zalvonia.amarrechargesuperadmin.adapter;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvonia.amarrechargesuperadmin.R;
import com.zalvonia.amarrechargesuperadmin.app.PremiumDialog;
import com.zalvonia.amarrechargesuperadmin.helpers.DateTimeHelper;
import com.zalvonia.amarrechargesuperadmin.helpers.SharedPrefManager;
import com.zalvonia.amarrechargesuperadmin.models.Transaction;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class TransactionAdapterHistory extends RecyclerView.Adapter<TransactionAdapterHistory.ViewHolder> {

    private final Context context;
    /**
     * Read by position in onBindViewHolder and sized by getItemCount, so the owner must notify the
     * adapter after changing it or rows go stale.
     */
    private final ArrayList<Transaction> list;

    /**
     * One instance serves all rows; its lastDialogView is what the Share action captures.
     */
    private final PremiumDialog dialog;

    private SharedPrefManager sharedPrefManager;

    public TransactionAdapterHistory(Context context, ArrayList<Transaction> list) {
        this.context = context;
        this.list = list;
        this.dialog = new PremiumDialog(context);
        this.sharedPrefManager = SharedPrefManager.getInstance(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_transaction_history, parent, false);
        return new ViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Transaction trx = list.get(position);

        holder.txtDate.setText(DateTimeHelper.formatDate(trx.created_at()));
        holder.txtTime.setText(DateTimeHelper.formatTimeFromDateTime(trx.created_at()));
        holder.txtDes.setText(trx.description());
        holder.reference_id.setText(trx.reference_id());
        holder.txtStatus.setText(trx.status());

        // Only a type equal to "Credit" in any letter case takes this branch, showing
        // super_admin_id with a plus sign and the verified color. Every other type shows admin_id
        // with a minus sign and red. For example, an amount of 500 reads "+500 BDT" for Credit and
        // "-500 BDT" otherwise.
        if(trx.transaction_type().equalsIgnoreCase("Credit")) {
            holder.tvReceiverUID.setText(trx.super_admin_id());

            holder.txtAmount.setText("+" + trx.amount() + " BDT");
            holder.txtAmount.setTextColor(ContextCompat.getColor(context, R.color.status_verified));
            holder.transaction_type.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryDarkVariant));
            holder.transaction_type.setText(trx.transaction_type());
        } else {
            holder.tvReceiverUID.setText(trx.admin_id());
            holder.txtAmount.setText("-" + trx.amount() + " BDT");
            holder.txtAmount.setTextColor(ContextCompat.getColor(context, R.color.red));
            holder.transaction_type.setText(trx.transaction_type());
            holder.transaction_type.setTextColor(ContextCompat.getColor(context, R.color.status_unverified));

        }

        // ================= COPY BUTTON =================
        holder.copyIcon.setOnClickListener(v -> {

            // The service can come back null, so nothing is copied and no toast appears in that
            // case.
            ClipboardManager clipboard =
                    (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

            if (clipboard != null) {
                // A null reference ID is copied as an empty string rather than the text "null".
                ClipData clip = ClipData.newPlainText(
                        "reference_id",
                        trx.reference_id() != null ? trx.reference_id() : ""
                );
                clipboard.setPrimaryClip(clip);

                Toast.makeText(context, "Reference ID copied", Toast.LENGTH_SHORT).show();
            }
        });

        // ================= CARD CLICK =================
        holder.itemView.setOnClickListener(v -> {
            if (trx == null) return;

            dialog.showDialogHistory(
                    context,
                    trx,
                    "Share",
                    shareClick -> {
                        // Sharing needs a dialog view to draw; with none the click does nothing.
                        if (dialog.lastDialogView == null) return;

                        // The bitmap copies the view's current pixel size, so the view must
                        // already be laid out with a nonzero width and height, because
                        // createBitmap rejects zero dimensions.
                        Bitmap bitmap = Bitmap.createBitmap(
                                dialog.lastDialogView.getWidth(),
                                dialog.lastDialogView.getHeight(),
                                Bitmap.Config.ARGB_8888
                        );

                        Canvas canvas = new Canvas(bitmap);
                        dialog.lastDialogView.draw(canvas);

                        try {
                            // The fixed name means each share overwrites the previous receipt
                            // image in the external cache.
                            File file = new File(
                                    context.getExternalCacheDir(),
                                    "trx_share.png"
                            );

                            // The stream is closed even when writing the image fails.
                            try (FileOutputStream fos = new FileOutputStream(file)) {
                                // The quality value has no effect for PNG, which is lossless.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                fos.flush();
                            }

                            // The authority is the package name plus ".provider" and must match a
                            // FileProvider whose paths cover the external cache. Otherwise
                            // getUriForFile throws, and the catch below shows the message.
                            Uri uri = FileProvider.getUriForFile(
                                    context,
                                    context.getPackageName() + ".provider",
                                    file
                            );

                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/*");
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            // Lets the receiving app read the content URI for this share without
                            // needing storage permission.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            context.startActivity(
                                    Intent.createChooser(intent, "Share Receipt")
                            );

                        } catch (Exception e) {
                            // Write or share failures are printed and shown to the user.
                            e.printStackTrace();
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    },
                    "Cancel",
                    cancelClick -> {

                    }
            );
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Finds each row's subviews once per inflated layout, so rebinding a recycled row only sets
     * values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtDate, txtTime, txtDes, tvReceiverUID,
                txtAmount, txtStatus, reference_id, t_operator, transaction_type;

        ImageView icon, copyIcon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            txtDate = itemView.findViewById(R.id.t_date);
            txtTime = itemView.findViewById(R.id.t_time);
            txtDes = itemView.findViewById(R.id.t_des);

            tvReceiverUID = itemView.findViewById(R.id.tvReceiverUID);
            txtAmount = itemView.findViewById(R.id.t_amount);
            txtStatus = itemView.findViewById(R.id.t_status);
            reference_id = itemView.findViewById(R.id.reference_id);
            t_operator = itemView.findViewById(R.id.t_operator);
            transaction_type = itemView.findViewById(R.id.transaction_type);
            icon = itemView.findViewById(R.id.icon);
            copyIcon = itemView.findViewById(R.id.copyIcon);
        }
    }
}
