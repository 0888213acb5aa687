/*
 * Holds the super admin's profile in memory. A twenty-eight-argument constructor sets every field
 * and accessors read most of them. Fluent setters cover the contact details, business name,
 * balance, the three slogans and app_charge_status; each changes this instance and returns it. id,
 * userTypeCode, categoryCode, status, level, updatedAt and deletedAt are set only through the
 * constructor and have no accessor in this class, and the verification and service flags are ints
 * rather than booleans.
 */
package com.zalvonia.amarrechargesuperadmin.models;

/**
 * The logged-in super admin's profile. Accessors use the bare field names (camelCase for some,
 * snake_case for the flags), and setters return this so updates can be chained.
 */
public class SuperAdmin {

    private int id;
    private String userId;
    private String userTypeCode;
    private String categoryCode;
    private String name;
    private String email;
    private String phone;
    private String status;
    private String level;
    private double balance;
    private String domainName;
    private String businessName;
    private String logo;
    private String firstSlogan;
    private String secondSlogan;
    private String thirdSlogan;
    private String lastLogin;
    private String createdAt;
    private String updatedAt;
    private String deletedAt;
    /**
     * The flags are stored as ints exactly as given; the class does not limit them to 0 and 1, so
     * any int passes through the constructor.
     */
    private int global_sms_status;
    private int global_email_service_enable;
    private int is_phone_verified;
    private int is_email_verified;
    private int app_charge_status;
    /**
     * app_charge_fee is an int, so it cannot hold a fraction, and unlike app_charge_status it has
     * no setter.
     */
    private int app_charge_fee;
    private int login_count;
    private String device_ip_address;

    /**
     * Parameters are positional, with the ints grouped near the end from global_sms_status to
     * login_count. Swapping two of them, such as is_phone_verified and is_email_verified, compiles
     * without error and crosses the flags.
     */
    public SuperAdmin(int id, String userId, String userTypeCode, String categoryCode, String name, String email,
                      String phone, String status, String level, double balance, String domainName,
                      String businessName, String logo, String firstSlogan, String secondSlogan,
                      String thirdSlogan, String lastLogin, String createdAt, String updatedAt, String deletedAt,
                      int global_sms_status, int global_email_service_enable, int is_phone_verified,
                      int is_email_verified, int app_charge_status, int app_charge_fee, int login_count,
                      String device_ip_address) {
        this.id = id;
        this.userId = userId;
        this.userTypeCode = userTypeCode;
        this.categoryCode = categoryCode;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.status = status;
        this.level = level;
        this.balance = balance;
        this.domainName = domainName;
        this.businessName = businessName;
        this.logo = logo;
        this.firstSlogan = firstSlogan;
        this.secondSlogan = secondSlogan;
        this.thirdSlogan = thirdSlogan;
        this.lastLogin = lastLogin;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.deletedAt = deletedAt;
        this.global_sms_status = global_sms_status;
        this.global_email_service_enable = global_email_service_enable;
        this.is_phone_verified = is_phone_verified;
        this.is_email_verified = is_email_verified;
        this.app_charge_status = app_charge_status;
        this.app_charge_fee = app_charge_fee;
        this.login_count = login_count;
        this.device_ip_address = device_ip_address;
    }

    public String userId() {
        return userId;
    }

    public String name() {
        return name;
    }

    public SuperAdmin setName(String name) {
        this.name = name;
        return this;
    }

    public String email() {
        return email;
    }

    public SuperAdmin setEmail(String email) {
        this.email = email;
        return this;
    }

    public String phone() {
        return phone;
    }

    public SuperAdmin setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public double balance() {
        return balance;
    }

    /**
     * Replaces the held balance and never adds to it or checks it, so to apply a credit of 50 to a
     * balance of 100 a caller must pass 150.
     */
    public SuperAdmin setBalance(double balance) {
        this.balance = balance;
        return this;
    }

    public String domainName() {
        return domainName;
    }

    public String businessName() {
        return businessName;
    }

    public SuperAdmin setBusinessName(String businessName) {
        this.businessName = businessName;
        return this;
    }

    public String logo() {
        return logo;
    }

    public String firstSlogan() {
        return firstSlogan;
    }

    /**
     * Each slogan has its own setter, and together they can update all three in one statement, as
     * in setFirstSlogan(a).setSecondSlogan(b).setThirdSlogan(c).
     */
    public SuperAdmin setFirstSlogan(String firstSlogan) {
        this.firstSlogan = firstSlogan;
        return this;
    }

    public String secondSlogan() {
        return secondSlogan;
    }

    public SuperAdmin setSecondSlogan(String secondSlogan) {
        this.secondSlogan = secondSlogan;
        return this;
    }

    public String thirdSlogan() {
        return thirdSlogan;
    }

    public SuperAdmin setThirdSlogan(String thirdSlogan) {
        this.thirdSlogan = thirdSlogan;
        return this;
    }

    public String lastLogin() {
        return lastLogin;
    }

    public String createdAt() {
        return createdAt;
    }

    public int global_sms_status() {
        return global_sms_status;
    }

    public int global_email_service_enable() {
        return global_email_service_enable;
    }

    public int is_phone_verified() {
        return is_phone_verified;
    }

    public int is_email_verified() {
        return is_email_verified;
    }

    public int app_charge_status() {
        return app_charge_status;
    }

    /**
     * The only flag with a setter; the fee beside it keeps its constructor value.
     */
    public SuperAdmin setApp_charge_status(int app_charge_status) {
        this.app_charge_status = app_charge_status;
        return this;
    }

    public int app_charge_fee() {
        return app_charge_fee;
    }

    public int login_count() {
        return login_count;
    }

    /**
     * The device IP address is read-only and stays as the string given to the constructor.
     */
    public String device_ip_address() {
        return device_ip_address;
    }
}
