/*
 * Holds one record of a device's details as a plain mutable object: identifiers, hardware and OS
 * strings, IPv4 and IPv6 addresses, a latitude/longitude pair, a login time and a status. The
 * single constructor fills all fifteen fields at once. The no-prefix accessors read them back, and
 * each setter replaces one field and returns the same instance so updates can be chained. No
 * method validates or converts anything, so values come out exactly as they went in.
 */
package com.zalvonia.amarrechargesuperadmin.models;

/**
 * Nothing here checks for null, so any String field is null if a caller passes null. The two
 * coordinates are primitive doubles, so they always hold a number.
 */
public class AdminDeviceLog {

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
    /**
     * Kept as a String, so no date parsing or time-zone handling happens in this class. Comparing
     * two values compares text, not points in time.
     */
    private String login_time;
    private String device_status;

    /**
     * Arguments are positional and many neighbouring ones are Strings. Swapping two of them, say
     * model and brand, still compiles and silently stores each value in the other field, so keep
     * calls in step with this parameter order.
     */
    public AdminDeviceLog(int id, String user_id, String device_id, String level, String manufacturer, String model, String brand,
                          String device, String os_version, String ipv4, String ipv6, double latitude, double longitude,
                          String login_time, String device_status) {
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

    public int id() {
        return id;
    }

    /**
     * Returns this, which allows chains such as log.setLevel(a).setDevice_status(b) on one object;
     * no new instance is created.
     */
    public AdminDeviceLog setId(int id) {
        this.id = id;
        return this;
    }

    public String user_id() {
        return user_id;
    }

    public AdminDeviceLog setUser_id(String user_id) {
        this.user_id = user_id;
        return this;
    }

    public String device_id() {
        return device_id;
    }

    public AdminDeviceLog setDevice_id(String device_id) {
        this.device_id = device_id;
        return this;
    }

    public String level() {
        return level;
    }

    public AdminDeviceLog setLevel(String level) {
        this.level = level;
        return this;
    }

    public String manufacturer() {
        return manufacturer;
    }

    public AdminDeviceLog setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
        return this;
    }

    public String model() {
        return model;
    }

    public AdminDeviceLog setModel(String model) {
        this.model = model;
        return this;
    }

    public String brand() {
        return brand;
    }

    public AdminDeviceLog setBrand(String brand) {
        this.brand = brand;
        return this;
    }

    public String device() {
        return device;
    }

    public AdminDeviceLog setDevice(String device) {
        this.device = device;
        return this;
    }

    public String os_version() {
        return os_version;
    }

    public AdminDeviceLog setOs_version(String os_version) {
        this.os_version = os_version;
        return this;
    }

    public String ipv4() {
        return ipv4;
    }

    public AdminDeviceLog setIpv4(String ipv4) {
        this.ipv4 = ipv4;
        return this;
    }

    public String ipv6() {
        return ipv6;
    }

    public AdminDeviceLog setIpv6(String ipv6) {
        this.ipv6 = ipv6;
        return this;
    }

    public double latitude() {
        return latitude;
    }

    public AdminDeviceLog setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public double longitude() {
        return longitude;
    }

    public AdminDeviceLog setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public String login_time() {
        return login_time;
    }

    public AdminDeviceLog setLogin_time(String login_time) {
        this.login_time = login_time;
        return this;
    }

    public String device_status() {
        return device_status;
    }

    public AdminDeviceLog setDevice_status(String device_status) {
        this.device_status = device_status;
        return this;
    }
}
