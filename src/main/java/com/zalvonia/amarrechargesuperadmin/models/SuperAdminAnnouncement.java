/*
 * Holds one announcement row exactly as the constructor received it, and its getters return the
 * id, title, message, status and creation time unchanged; no method changes a field after
 * construction.
 */
package com.zalvonia.amarrechargesuperadmin.models;

/**
 * One announcement published (status "1") or drafted by the super admin. Every field is a String,
 * the id and status included. Read-only.
 */
public class SuperAdminAnnouncement {

    private String id;
    private String super_admin_id;
    private String role;
    private String title;
    private String message;
    private String status;
    private String created_at;

    /**
     * Stores every argument as given, with no parsing or checks, so a null or empty value comes
     * back the same from its getter.
     */
    public SuperAdminAnnouncement(String id, String super_admin_id, String role, String title, String message,
                                  String status, String created_at) {
        this.id = id;
        this.super_admin_id = super_admin_id;
        this.role = role;
        this.title = title;
        this.message = message;
        this.status = status;
        this.created_at = created_at;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public String getCreatedAt() {
        return created_at;
    }
}
