/*
 * Holds one notification as a mutable record: sender identity, type, title and message text, read
 * flag, status, priority, target and two timestamps. The constructor sets all thirteen fields and
 * the no-prefix accessors read them. Each setter replaces one field and returns this so updates
 * chain, for example n.setPriority(p).setStatus(s). No field is validated or derived from another.
 */
package com.zalvonia.amarrechargesuperadmin.models;

public class NotificationModel {

    private int id;
    private String sender_user_id;
    private String sender_phone;
    private String sender_type;
    /**
     * Spelled with the plural notifications_type, unlike notification_title and
     * notification_message, and the accessor and setter follow the same spelling.
     */
    private String notifications_type;
    private String notification_title;
    private String notification_message;
    /**
     * An int rather than a boolean, stored exactly as given; nothing here limits it to two values.
     */
    private int is_read;
    private int status;
    private String priority;
    private String target;
    /**
     * Both timestamps are Strings kept as received, so no parsing or time-zone conversion happens
     * here. updated_at is not refreshed when a setter runs.
     */
    private String created_at;
    private String updated_at;

    /**
     * Parameter order is positional and mixes Strings and ints. Swapping adjacent Strings such as
     * title and message compiles and stores each in the other's field, so keep calls in step with
     * this list.
     */
    public NotificationModel(int id, String sender_user_id, String sender_phone, String sender_type,
                             String notifications_type, String notification_title, String notification_message,
                             int is_read, int status, String priority, String target,
                             String created_at, String updated_at) {
        this.id = id;
        this.sender_user_id = sender_user_id;
        this.sender_phone = sender_phone;
        this.sender_type = sender_type;
        this.notifications_type = notifications_type;
        this.notification_title = notification_title;
        this.notification_message = notification_message;
        this.is_read = is_read;
        this.status = status;
        this.priority = priority;
        this.target = target;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public int id() {
        return id;
    }

    public NotificationModel setId(int id) {
        this.id = id;
        return this;
    }

    public String sender_user_id() {
        return sender_user_id;
    }

    public NotificationModel setSender_user_id(String sender_user_id) {
        this.sender_user_id = sender_user_id;
        return this;
    }

    public String sender_phone() {
        return sender_phone;
    }

    public NotificationModel setSender_phone(String sender_phone) {
        this.sender_phone = sender_phone;
        return this;
    }

    public String sender_type() {
        return sender_type;
    }

    public NotificationModel setSender_type(String sender_type) {
        this.sender_type = sender_type;
        return this;
    }

    public String notifications_type() {
        return notifications_type;
    }

    public NotificationModel setNotifications_type(String notifications_type) {
        this.notifications_type = notifications_type;
        return this;
    }

    public String notification_title() {
        return notification_title;
    }

    public NotificationModel setNotification_title(String notification_title) {
        this.notification_title = notification_title;
        return this;
    }

    public String notification_message() {
        return notification_message;
    }

    public NotificationModel setNotification_message(String notification_message) {
        this.notification_message = notification_message;
        return this;
    }

    public int is_read() {
        return is_read;
    }

    /**
     * Changes only this in-memory object, and returning this lets the change be chained with
     * others.
     */
    public NotificationModel setIs_read(int is_read) {
        this.is_read = is_read;
        return this;
    }

    public int status() {
        return status;
    }

    public NotificationModel setStatus(int status) {
        this.status = status;
        return this;
    }

    public String priority() {
        return priority;
    }

    public NotificationModel setPriority(String priority) {
        this.priority = priority;
        return this;
    }

    public String target() {
        return target;
    }

    public NotificationModel setTarget(String target) {
        this.target = target;
        return this;
    }

    public String created_at() {
        return created_at;
    }

    public NotificationModel setCreated_at(String created_at) {
        this.created_at = created_at;
        return this;
    }

    public String updated_at() {
        return updated_at;
    }

    public NotificationModel setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
        return this;
    }
}
