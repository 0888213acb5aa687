/*
 * Carries one SMTP configuration record. A seventeen-argument constructor fills every field,
 * accessors named after the fields read them, and fluent setters change the editable fields on
 * this instance and return it, so a form can apply several edits in one chain such as
 * config.setSmtp_host(h).setSmtp_port(p). Only the object in memory changes; nothing here stores
 * it anywhere. id, super_admin_id, smtp_auth and priority are set only by the constructor and have
 * no accessor in this class.
 */
package com.zalvonia.amarrechargesuperadmin.models;

/**
 * The super admin's SMTP mail gateway settings. Accessors use the bare field names, and setters
 * return this so updates can be chained.
 */
public class SMTPConfiguration {

    private int id;
    private String super_admin_id;
    private String smtp_name;
    private String smtp_host;
    /**
     * Kept exactly as given: neither the constructor nor setSmtp_port limits the range of the
     * port.
     */
    private int smtp_port;
    private String smtp_username;
    private String smtp_password;
    private String from_email;
    private String from_name;
    private String reply_to_email;
    private String reply_to_name;
    /**
     * Encryption type is free text, with no fixed set of values in this class.
     */
    private String encryption_type;
    /**
     * The SMTP authentication switch is an int flag with no accessor or setter, so only the
     * constructor sets it.
     */
    private int smtp_auth;
    private String status;
    private int priority;
    private String created_at;
    private String updated_at;

    /**
     * smtp_port is the only int among the first eight arguments, so swapping two neighbouring
     * Strings, such as smtp_username and smtp_password, compiles without error.
     */
    public SMTPConfiguration(int id, String super_admin_id, String smtp_name, String smtp_host, int smtp_port,
                             String smtp_username, String smtp_password, String from_email, String from_name,
                             String reply_to_email, String reply_to_name, String encryption_type, int smtp_auth,
                             String status, int priority, String created_at, String updated_at) {
        this.id = id;
        this.super_admin_id = super_admin_id;
        this.smtp_name = smtp_name;
        this.smtp_host = smtp_host;
        this.smtp_port = smtp_port;
        this.smtp_username = smtp_username;
        this.smtp_password = smtp_password;
        this.from_email = from_email;
        this.from_name = from_name;
        this.reply_to_email = reply_to_email;
        this.reply_to_name = reply_to_name;
        this.encryption_type = encryption_type;
        this.smtp_auth = smtp_auth;
        this.status = status;
        this.priority = priority;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public String smtp_name() {
        return smtp_name;
    }

    public SMTPConfiguration setSmtp_name(String smtp_name) {
        this.smtp_name = smtp_name;
        return this;
    }

    public String smtp_host() {
        return smtp_host;
    }

    public SMTPConfiguration setSmtp_host(String smtp_host) {
        this.smtp_host = smtp_host;
        return this;
    }

    public int smtp_port() {
        return smtp_port;
    }

    public SMTPConfiguration setSmtp_port(int smtp_port) {
        this.smtp_port = smtp_port;
        return this;
    }

    public String smtp_username() {
        return smtp_username;
    }

    public SMTPConfiguration setSmtp_username(String smtp_username) {
        this.smtp_username = smtp_username;
        return this;
    }

    public String smtp_password() {
        return smtp_password;
    }

    public SMTPConfiguration setSmtp_password(String smtp_password) {
        this.smtp_password = smtp_password;
        return this;
    }

    public String from_email() {
        return from_email;
    }

    public SMTPConfiguration setFrom_email(String from_email) {
        this.from_email = from_email;
        return this;
    }

    /**
     * from_name has no setter, so a chain of edits cannot change it and it keeps the constructor
     * value.
     */
    public String from_name() {
        return from_name;
    }

    public String reply_to_email() {
        return reply_to_email;
    }

    public SMTPConfiguration setReply_to_email(String reply_to_email) {
        this.reply_to_email = reply_to_email;
        return this;
    }

    public String reply_to_name() {
        return reply_to_name;
    }

    public SMTPConfiguration setReply_to_name(String reply_to_name) {
        this.reply_to_name = reply_to_name;
        return this;
    }

    public String encryption_type() {
        return encryption_type;
    }

    public SMTPConfiguration setEncryption_type(String encryption_type) {
        this.encryption_type = encryption_type;
        return this;
    }

    public String status() {
        return status;
    }

    public SMTPConfiguration setStatus(String status) {
        this.status = status;
        return this;
    }

    /**
     * Both timestamps can be read but not set, and they stay as the strings received.
     */
    public String created_at() {
        return created_at;
    }

    public String updated_at() {
        return updated_at;
    }
}
