/*
 * Holds one admin reseller record as plain fields set by a single constructor. Getters cover most
 * fields, and setters cover the editable profile values, balance, SMS balance and SMS rate. Field
 * names follow snake_case keys, and flags such as status, api and sms_enabled are ints. Because
 * the class is Serializable, any field added later must itself be serializable.
 */
package com.zalvonia.amarrechargesuperadmin.models;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One admin reseller as listed by the super admin. Serializable because it travels as the
 * "adminUser" intent extra, so permissions are kept as the raw JSON text and parsed on each call
 * to getPermissions().
 */
public class AdminUser implements Serializable {

    /**
     * Numeric id, kept apart from the string user_id.
     */
    private int id;
    private String user_id;
    private String parent_business_name;
    private String name;
    private String email;
    private String phone;
    private String api_key;
    private String type;
    private String logo;
    private String business_name;
    private String plan_type;
    private String whatsapp;
    private String telegram;
    private String facebook;
    private String youtube;
    private double balance;
    private String last_login;
    private int login_count;
    private int api;
    private String domain_name;
    private String nid;
    private String date_of_birth;
    private int status;
    private String created_at;
    private String deleted_at;
    /**
     * Raw JSON text of the permission object; when it is null or empty, getPermissions returns
     * null.
     */
    private String permissions;
    /**
     * The SMS switch is an int flag, not a boolean.
     */
    private int sms_enabled;
    private double sms_balance;
    private double sms_total_used;
    private double per_sms_rate;

    /**
     * Takes all thirty values by position. Many neighbouring parameters share a type, so a caller
     * must keep the declared order exactly, or values land in the wrong fields without a compile
     * error.
     */
    public AdminUser(int id, String user_id, String parent_business_name, String name, String email, String phone,
                     String api_key, String type, String logo, String business_name, String plan_type,
                     String whatsapp, String telegram, String facebook, String youtube, double balance,
                     String last_login, int login_count, int api, String domain_name, String nid,
                     String date_of_birth, int status, String created_at, String deleted_at, String permissions,
                     int sms_enabled, double sms_balance, double sms_total_used, double per_sms_rate) {
        this.id = id;
        this.user_id = user_id;
        this.parent_business_name = parent_business_name;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.api_key = api_key;
        this.type = type;
        this.logo = logo;
        this.business_name = business_name;
        this.plan_type = plan_type;
        this.whatsapp = whatsapp;
        this.telegram = telegram;
        this.facebook = facebook;
        this.youtube = youtube;
        this.balance = balance;
        this.last_login = last_login;
        this.login_count = login_count;
        this.api = api;
        this.domain_name = domain_name;
        this.nid = nid;
        this.date_of_birth = date_of_birth;
        this.status = status;
        this.created_at = created_at;
        this.deleted_at = deleted_at;
        this.permissions = permissions;
        this.sms_enabled = sms_enabled;
        this.sms_balance = sms_balance;
        this.sms_total_used = sms_total_used;
        this.per_sms_rate = per_sms_rate;
    }

    public int getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getParentBusinessName() {
        return parent_business_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getApiKey() {
        return api_key;
    }

    public String getType() {
        return type;
    }

    public String getLogo() {
        return logo;
    }

    public String getBusinessName() {
        return business_name;
    }

    public void setBusinessName(String business_name) {
        this.business_name = business_name;
    }

    public String getPlan_type() {
        return plan_type;
    }

    public double getBalance() {
        return balance;
    }

    /**
     * Changes only this object. An AdminUser read back from an intent extra is a deserialized
     * copy, so the sender's instance does not see the change.
     */
    public void setBalance(double balance) {
        this.balance = balance;
    }

    public String getLastLogin() {
        return last_login;
    }

    public int getLoginCount() {
        return login_count;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getDateOfBirth() {
        return date_of_birth;
    }

    public void setDateOfBirth(String date_of_birth) {
        this.date_of_birth = date_of_birth;
    }

    public int getStatus() {
        return status;
    }

    public String getCreatedAt() {
        return created_at;
    }

    /**
     * A new JSONObject parsed from the stored text on every call, or null when the text is
     * missing or is not a JSON object.
     */
    public JSONObject getPermissions() {
        // Text such as "[]" is valid JSON but not an object, so the JSONObject constructor throws
        // and the catch returns null.
        if (permissions == null || permissions.isEmpty()) return null;
        try {
            // Each call parses the text again, so edits to a returned object are never written
            // back to the stored text.
            return new JSONObject(permissions);
        } catch (JSONException e) {
            return null;
        }
    }

    public int getSms_enabled() {
        return sms_enabled;
    }

    public double getSms_balance() {
        return sms_balance;
    }

    public void setSms_balance(double sms_balance) {
        this.sms_balance = sms_balance;
    }

    public double getSms_total_used() {
        return sms_total_used;
    }

    public double getPer_sms_rate() {
        return per_sms_rate;
    }

    public void setPer_sms_rate(double per_sms_rate) {
        this.per_sms_rate = per_sms_rate;
    }
}
