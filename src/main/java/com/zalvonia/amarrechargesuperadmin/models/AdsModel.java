/*
 * Carries one ad record as plain fields filled by a fifteen-argument constructor and read through
 * snake_case getters. Dates, priority and status stay as the strings received, so any sorting or
 * date comparison must parse them first; as text, priority "10" sorts before "9". super_admin_id,
 * created_at and updated_at are stored but have no getter.
 */
package com.zalvonia.amarrechargesuperadmin.models;

/**
 * One ad (banner, popup or slider) as the backend lists it. Read-only: there are no setters.
 */
public class AdsModel {

    private int id;
    private String super_admin_id;
    private String ad_title;
    private String ad_type;
    private String banner_image;
    private String redirect_url;
    private String button_text;
    private String start_date;
    private String end_date;
    private String priority;
    private int total_clicks;
    private int total_views;
    private String status;
    private String created_at;
    private String updated_at;

    /**
     * Arguments are positional and mostly Strings, so a swapped start_date and end_date compiles
     * and reverses the ad's period without warning.
     */
    public AdsModel(int id, String super_admin_id, String ad_title, String ad_type, String banner_image,
                    String redirect_url, String button_text, String start_date, String end_date,
                    String priority, int total_clicks, int total_views, String status, String created_at,
                    String updated_at) {
        this.id = id;
        this.super_admin_id = super_admin_id;
        this.ad_title = ad_title;
        this.ad_type = ad_type;
        this.banner_image = banner_image;
        this.redirect_url = redirect_url;
        this.button_text = button_text;
        this.start_date = start_date;
        this.end_date = end_date;
        this.priority = priority;
        this.total_clicks = total_clicks;
        this.total_views = total_views;
        this.status = status;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public int getId() {
        return id;
    }

    public String getAd_title() {
        return ad_title;
    }

    public String getAd_type() {
        return ad_type;
    }

    public String getBanner_image() {
        return banner_image;
    }

    public String getRedirect_url() {
        return redirect_url;
    }

    public String getButton_text() {
        return button_text;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getPriority() {
        return priority;
    }

    /**
     * A click-through rate taken from these counters must handle total_views of 0; with 5 clicks
     * and 200 views the rate is 0.025.
     */
    public int getTotal_clicks() {
        return total_clicks;
    }

    public int getTotal_views() {
        return total_views;
    }

    public String getStatus() {
        return status;
    }
}
