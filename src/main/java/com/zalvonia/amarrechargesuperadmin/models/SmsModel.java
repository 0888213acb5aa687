/*
 * Carries one SMS gateway record. The constructor fills all ten fields, accessors named after the
 * fields read them, and fluent setters update the editable fields on this instance only. id and
 * super_admin_id are set once by the constructor and have no accessor, while created_at and
 * updated_at can be read but not set.
 */
package com.zalvonia.amarrechargesuperadmin.models;

/**
 * The super admin's SMS gateway settings. Accessors use the bare field names, and setters return
 * this so updates can be chained.
 */
public class SmsModel {

    private int id;
    private String super_admin_id;
    private String provider_name;
    private String api_url;
    private String api_key;
    private String sender_id;
    private String sms_type;
    /**
     * The active flag is an int rather than a boolean, and the class accepts any value, so whoever
     * fills it decides which values mean active, for example 1 or 0.
     */
    private int is_active;
    private String created_at;
    private String updated_at;

    /**
     * Arguments are positional and mostly Strings, so a caller can swap provider_name, api_url,
     * api_key or sender_id without a compile error.
     */
    public SmsModel(int id, String super_admin_id, String provider_name, String api_url, String api_key,
                    String sender_id, String sms_type, int is_active, String created_at, String updated_at) {
        this.id = id;
        this.super_admin_id = super_admin_id;
        this.provider_name = provider_name;
        this.api_url = api_url;
        this.api_key = api_key;
        this.sender_id = sender_id;
        this.sms_type = sms_type;
        this.is_active = is_active;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public String provider_name() {
        return provider_name;
    }

    public SmsModel setProvider_name(String provider_name) {
        this.provider_name = provider_name;
        return this;
    }

    public String api_url() {
        return api_url;
    }

    public SmsModel setApi_url(String api_url) {
        this.api_url = api_url;
        return this;
    }

    public String api_key() {
        return api_key;
    }

    public SmsModel setApi_key(String api_key) {
        this.api_key = api_key;
        return this;
    }

    public String sender_id() {
        return sender_id;
    }

    public SmsModel setSender_id(String sender_id) {
        this.sender_id = sender_id;
        return this;
    }

    public String sms_type() {
        return sms_type;
    }

    public SmsModel setSms_type(String sms_type) {
        this.sms_type = sms_type;
        return this;
    }

    public int is_active() {
        return is_active;
    }

    /**
     * Returns the same instance, so a change to the active flag can be chained with the other
     * setters in one statement.
     */
    public SmsModel setIs_active(int is_active) {
        this.is_active = is_active;
        return this;
    }

    public String created_at() {
        return created_at;
    }

    public String updated_at() {
        return updated_at;
    }
}
