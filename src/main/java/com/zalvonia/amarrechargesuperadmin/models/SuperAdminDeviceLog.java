/*
 * Adds no state or behaviour of its own: the constructor forwards all fifteen values, in the same
 * order, to AdminDeviceLog, so every field and accessor comes from that class.
 */
package com.zalvonia.amarrechargesuperadmin.models;

/**
 * The super admin's current device login record: the same record as an admin's device log.
 */
public class SuperAdminDeviceLog extends AdminDeviceLog {

    public SuperAdminDeviceLog(int id, String user_id, String device_id, String level, String manufacturer, String model,
                               String brand, String device, String os_version, String ipv4, String ipv6,
                               double latitude, double longitude, String login_time, String device_status) {
        super(id, user_id, device_id, level, manufacturer, model, brand, device, os_version, ipv4, ipv6,
                latitude, longitude, login_time, device_status);
    }
}
