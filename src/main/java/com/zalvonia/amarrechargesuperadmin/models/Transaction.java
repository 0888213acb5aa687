/*
 * Holds one ledger entry as the constructor received it and returns its fields through accessors
 * named exactly after them, such as amount() or new_balance(), rather than through getX methods.
 */
package com.zalvonia.amarrechargesuperadmin.models;

/**
 * One balance transaction of the super admin's ledger. Accessors use the bare field names.
 * Read-only.
 */
public class Transaction {

    private int id;
    private String super_admin_id;
    private String admin_id;
    private String transaction_type;
    private double amount;
    private double old_balance;
    private double new_balance;
    private String reference_id;
    private String description;
    private String status;
    private String created_at;

    /**
     * Stores every value as given; nothing here derives new_balance from old_balance and amount or
     * checks that they agree, so the accessors return exactly what the caller passed in.
     */
    public Transaction(int id, String super_admin_id, String admin_id, String transaction_type, double amount,
                       double old_balance, double new_balance, String reference_id, String description,
                       String status, String created_at) {
        this.id = id;
        this.super_admin_id = super_admin_id;
        this.admin_id = admin_id;
        this.transaction_type = transaction_type;
        this.amount = amount;
        this.old_balance = old_balance;
        this.new_balance = new_balance;
        this.reference_id = reference_id;
        this.description = description;
        this.status = status;
        this.created_at = created_at;
    }

    public String super_admin_id() {
        return super_admin_id;
    }

    public String admin_id() {
        return admin_id;
    }

    public String transaction_type() {
        return transaction_type;
    }

    /**
     * Amounts and balances are doubles and carry binary floating-point rounding, so callers
     * comparing them should allow a small tolerance.
     */
    public double amount() {
        return amount;
    }

    public double old_balance() {
        return old_balance;
    }

    public double new_balance() {
        return new_balance;
    }

    public String reference_id() {
        return reference_id;
    }

    public String description() {
        return description;
    }

    public String status() {
        return status;
    }

    public String created_at() {
        return created_at;
    }
}
