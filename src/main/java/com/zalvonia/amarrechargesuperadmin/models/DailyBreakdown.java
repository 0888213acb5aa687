/*
 * Holds one day's aggregated figures, keyed by a date String: credit, debit, profit, loss, total
 * and failed-transaction values. They are passed in through the constructor and read back through
 * no-prefix accessors, and setters replace one figure and return this for chaining. Nothing here
 * derives one figure from another, so total_amount is whatever was passed, not credit plus debit.
 * Keeping the figures consistent is up to the caller.
 */
package com.zalvonia.amarrechargesuperadmin.models;

public class DailyBreakdown {

    /**
     * A String with no parsing, so sorting breakdowns by this field sorts text. Only a zero-padded
     * year-month-day format would order the same as the calendar.
     */
    private String date;
    private double total_credit;          // Total credit amount
    private double total_debit;           // Total debit amount
    private double total_profit;          // Total profit amount
    private double total_loss;            // Total loss amount
    private double total_amount;          // Total transaction amount
    /**
     * The only count among the figures, held as an int while the amounts are doubles. The two are
     * set independently, so a zero count with a non-zero failed amount is not rejected.
     */
    private int failed_transactions;      // Number of failed transactions
    private double total_failed_amount;   // Total amount of failed transactions

    public DailyBreakdown(String date, double total_credit, double total_debit,
                          double total_profit, double total_loss,
                          double total_amount, int failed_transactions, double total_failed_amount) {
        this.date = date;
        this.total_credit = total_credit;
        this.total_debit = total_debit;
        this.total_profit = total_profit;
        this.total_loss = total_loss;
        this.total_amount = total_amount;
        this.failed_transactions = failed_transactions;
        this.total_failed_amount = total_failed_amount;
    }

    // Getters and Setters
    public String date() {
        return date;
    }

    public DailyBreakdown setDate(String date) {
        this.date = date;
        return this;
    }

    public double total_credit() {
        return total_credit;
    }

    public DailyBreakdown setTotal_credit(double total_credit) {
        this.total_credit = total_credit;
        return this;
    }

    public double total_debit() {
        return total_debit;
    }

    public DailyBreakdown setTotal_debit(double total_debit) {
        this.total_debit = total_debit;
        return this;
    }

    public double total_profit() {
        return total_profit;
    }

    public DailyBreakdown setTotal_profit(double total_profit) {
        this.total_profit = total_profit;
        return this;
    }

    public double total_loss() {
        return total_loss;
    }

    public DailyBreakdown setTotal_loss(double total_loss) {
        this.total_loss = total_loss;
        return this;
    }

    public double total_amount() {
        return total_amount;
    }

    public DailyBreakdown setTotal_amount(double total_amount) {
        this.total_amount = total_amount;
        return this;
    }


    public int failed_transactions() {
        return failed_transactions;
    }

    public DailyBreakdown setFailed_transactions(int failed_transactions) {
        this.failed_transactions = failed_transactions;
        return this;
    }

    public double total_failed_amount() {
        return total_failed_amount;
    }

    public DailyBreakdown setTotal_failed_amount(double total_failed_amount) {
        this.total_failed_amount = total_failed_amount;
        return this;
    }
}
