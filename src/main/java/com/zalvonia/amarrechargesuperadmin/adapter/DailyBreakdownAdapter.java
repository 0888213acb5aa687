/*
 * Shows one row per daily summary in a RecyclerView: the day's date, followed by labelled totals
 * for amount, credit, debit, profit, loss, failed count and failed amount. Each money value goes
 * through formatAmount, and the date goes through DateTimeHelper.formatDate. The list is set once
 * at construction and is read by position on each bind.
 */
package com.zalvonia.amarrechargesuperadmin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvonia.amarrechargesuperadmin.R;
import com.zalvonia.amarrechargesuperadmin.helpers.DateTimeHelper;
import com.zalvonia.amarrechargesuperadmin.models.DailyBreakdown;

import java.util.ArrayList;

public class DailyBreakdownAdapter extends RecyclerView.Adapter<DailyBreakdownAdapter.ViewHolder> {

    /**
     * Must be non-null and stay in step with whatever notify calls the owner makes, since rows are
     * read from it by index.
     */
    private ArrayList<DailyBreakdown> items;

    public DailyBreakdownAdapter(ArrayList<DailyBreakdown> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.daily_breakdown_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DailyBreakdown item = items.get(position);

        // The raw date from the model is passed on unchanged; DateTimeHelper decides which formats
        // it accepts.
        holder.tvDate.setText(DateTimeHelper.formatDate(item.date()));
        holder.total_amount.setText("Total Amount  -  " +
                        formatAmount(item.total_amount()))
               ;

        holder.total_credit.setText("Total Credit  -  " +
                        formatAmount(item.total_credit()))
                ;
        holder.total_debit.setText("Total Debit  -  " +
                        formatAmount(item.total_debit()))
                ;
        holder.total_profit.setText("Total Profit  -  " +
                        formatAmount(item.total_profit()));
        holder.total_loss.setText("Total Loss  -  " +
                formatAmount(item.total_loss()));
        // The count is shown as its plain string value, with no currency suffix.
        holder.failed_transactions.setText("Failed Count  -  " +
                String.valueOf(item.failed_transactions()));
        holder.total_failed_amount.setText("Failed Amount  -  " +
                formatAmount(item.total_failed_amount()));
    }

    /**
     * Appends the currency code to Java's default double text, so 1500 becomes "1500.0 BDT". There
     * is no rounding or grouping, and values of ten million or more switch to exponent form, so
     * 12000000 shows "1.2E7 BDT".
     */
    private String formatAmount(double amount) {
        return amount + " BDT";
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDate, total_amount, total_credit, total_debit,
                total_profit,total_loss,
                failed_transactions,total_failed_amount;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDate = itemView.findViewById(R.id.tvDate);
            total_amount = itemView.findViewById(R.id.total_amount);
            total_credit = itemView.findViewById(R.id.total_credit);
            total_debit = itemView.findViewById(R.id.total_debit);
            total_profit = itemView.findViewById(R.id.total_profit);
            total_loss = itemView.findViewById(R.id.total_loss);
            failed_transactions = itemView.findViewById(R.id.failed_transactions);
            total_failed_amount = itemView.findViewById(R.id.total_failed_amount);
        }
    }
}
