/*
 * Holds one plan's limits and feature flags, plus the number of users on the plan. The constructor
 * sets all fourteen fields, after which name, created_at, updated_at and total_users are
 * read-only. Price, duration, limits, flags and status have fluent setters that change this
 * instance and return it, so an edit form can apply all its changes in one chain. Feature switches
 * are ints rather than booleans.
 */
package com.zalvonia.amarrechargesuperadmin.models;

/**
 * One subscription plan's configuration (Free, Standard, Premium or Enterprise) with its number of
 * users. Accessors use the bare field names, and setters return this so updates can be chained.
 */
public class SubscriptionPlans {

    private int id;
    private String name;
    private double price;
    private int duration_days;
    private int max_users;
    private int max_api_calls;
    /**
     * The feature flags commission_editable, ads_enabled, priority_support and custom_domain are
     * ints, and the class accepts any value, so whoever fills them decides what 0 and 1 mean.
     */
    private int commission_editable;
    private int ads_enabled;
    private int priority_support;
    private int custom_domain;
    private String status;
    private String created_at;
    private String updated_at;
    /**
     * Number of users on the plan as received; it has no setter, so it changes only when a new
     * object is built.
     */
    private int total_users;

    /**
     * Seven int arguments follow one another, from duration_days to custom_domain, so a misordered
     * call compiles and silently swaps limits, for example max_users with max_api_calls.
     */
    public SubscriptionPlans(int id, String name, double price, int duration_days, int max_users, int max_api_calls,
                             int commission_editable, int ads_enabled, int priority_support, int custom_domain,
                             String status, String created_at, String updated_at, int total_users) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.duration_days = duration_days;
        this.max_users = max_users;
        this.max_api_calls = max_api_calls;
        this.commission_editable = commission_editable;
        this.ads_enabled = ads_enabled;
        this.priority_support = priority_support;
        this.custom_domain = custom_domain;
        this.status = status;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.total_users = total_users;
    }

    public String name() {
        return name;
    }

    public double price() {
        return price;
    }

    /**
     * Price is a double, so a value such as 99.99 is stored as the nearest binary fraction and
     * should be formatted before display.
     */
    public SubscriptionPlans setPrice(double price) {
        this.price = price;
        return this;
    }

    public int duration_days() {
        return duration_days;
    }

    public SubscriptionPlans setDuration_days(int duration_days) {
        this.duration_days = duration_days;
        return this;
    }

    public int max_users() {
        return max_users;
    }

    public SubscriptionPlans setMax_users(int max_users) {
        this.max_users = max_users;
        return this;
    }

    public int max_api_calls() {
        return max_api_calls;
    }

    public SubscriptionPlans setMax_api_calls(int max_api_calls) {
        this.max_api_calls = max_api_calls;
        return this;
    }

    public int commission_editable() {
        return commission_editable;
    }

    public SubscriptionPlans setCommission_editable(int commission_editable) {
        this.commission_editable = commission_editable;
        return this;
    }

    public int ads_enabled() {
        return ads_enabled;
    }

    public SubscriptionPlans setAds_enabled(int ads_enabled) {
        this.ads_enabled = ads_enabled;
        return this;
    }

    public int priority_support() {
        return priority_support;
    }

    public SubscriptionPlans setPriority_support(int priority_support) {
        this.priority_support = priority_support;
        return this;
    }

    public int custom_domain() {
        return custom_domain;
    }

    public SubscriptionPlans setCustom_domain(int custom_domain) {
        this.custom_domain = custom_domain;
        return this;
    }

    public String status() {
        return status;
    }

    public SubscriptionPlans setStatus(String status) {
        this.status = status;
        return this;
    }

    public String created_at() {
        return created_at;
    }

    public String updated_at() {
        return updated_at;
    }

    public int total_users() {
        return total_users;
    }
}
