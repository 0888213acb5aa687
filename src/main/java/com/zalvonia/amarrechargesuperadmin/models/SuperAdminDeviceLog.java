package com.zalvonia.amarrechargesuperadmin.models;

/**
 * The super admin's current device login record. Accessors use the bare field names. Read-only.
 */
public class SuperAdminDeviceLog {

    private int id;
    private String user_id;
    private String device_id;
    private String level;
    private String manufacturer;
    private String model;
    private String brand;
    private String device;
    private String os_version;
    private String ipv4;
    private String ipv6;
    private double latitude;
    private double longitude;
    private String login_time;
    private String device_status;

    public SuperAdminDeviceLog(int id, String user_id, String device_id, String level, String manufacturer, String model,
                               String brand, String device, String os_version, String ipv4, String ipv6,
                               double latitude, double longitude, String login_time, String device_status) {
        this.id = id;
        this.user_id = user_id;
        this.device_id = device_id;
        this.level = level;
        this.manufacturer = manufacturer;
        this.model = model;
        this.brand = brand;
        this.device = device;
        this.os_version = os_version;
        this.ipv4 = ipv4;
        this.ipv6 = ipv6;
        this.latitude = latitude;
        this.longitude = longitude;
        this.login_time = login_time;
        this.device_status = device_status;
    }

    public String manufacturer() {
        return manufacturer;
    }

    public String model() {
        return model;
    }

    public String os_version() {
        return os_version;
    }

    public String device_status() {
        return device_status;
    }
}
