/*
 * Holds one plan subscription joined with the subscriber's profile, filled once by a
 * twelve-argument constructor and read through accessors named after the fields. subscription_id,
 * plan_id and email are stored but have no accessor, and the dates and status stay as the strings
 * received.
 */
package com.zalvonia.amarrechargesuperadmin.models;

/**
 * One subscriber of a plan, with the admin's contact and business details. Read-only.
 */
public class SubscribeUser {

    private int subscription_id;
    private int plan_id;
    private String user_id;
    private String subscription_status;
    private String start_date;
    private String end_date;
    private String name;
    private String email;
    private String phone;
    private String business_name;
    private String logo;
    private String plan_type;

    /**
     * The two leading ints and the ten Strings are positional; swapping start_date and end_date
     * compiles and reverses the subscription period without warning.
     */
    public SubscribeUser(int subscription_id, int plan_id, String user_id, String subscription_status,
                         String start_date, String end_date, String name, String email, String phone,
                         String business_name, String logo, String plan_type) {
        this.subscription_id = subscription_id;
        this.plan_id = plan_id;
        this.user_id = user_id;
        this.subscription_status = subscription_status;
        this.start_date = start_date;
        this.end_date = end_date;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.business_name = business_name;
        this.logo = logo;
        this.plan_type = plan_type;
    }

    public String user_id() {
        return user_id;
    }

    /**
     * Status is kept as received, with no fixed set of values in this class.
     */
    public String subscription_status() {
        return subscription_status;
    }

    public String start_date() {
        return start_date;
    }

    public String end_date() {
        return end_date;
    }

    public String name() {
        return name;
    }

    public String phone() {
        return phone;
    }

    public String business_name() {
        return business_name;
    }

    public String logo() {
        return logo;
    }

    public String plan_type() {
        return plan_type;
    }
}
