/*
 * Gathers a snapshot of the phone into one JSONObject: build fields, active network kind,
 * non-loopback IP addresses, last known coordinates and the Android ID. collectInfo calls the
 * private helpers in that order; each helper handles its own failures and returns a fallback,
 * while an exception in collectInfo itself skips the remaining puts and returns the keys added so
 * far. The Context given to the constructor supplies the system services and content resolver.
 */
package com.zalvonia.amarrechargesuperadmin.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.json.JSONObject;

public class DeviceInfoCollector {
    private Context context;

    public DeviceInfoCollector(Context context) {
        this.context = context;
    }

    /**
     * sdk_version is stored as a number while the other build fields are strings; ip_addresses and
     * location are nested objects.
     */
    public JSONObject collectInfo() {
        JSONObject deviceInfo = new JSONObject();

        try {
            deviceInfo.put("manufacturer", Build.MANUFACTURER);
            deviceInfo.put("model", Build.MODEL);
            deviceInfo.put("brand", Build.BRAND);
            deviceInfo.put("device", Build.DEVICE);
            deviceInfo.put("os_version", Build.VERSION.RELEASE);
            deviceInfo.put("sdk_version", Build.VERSION.SDK_INT);

            deviceInfo.put("network_type", getNetworkType());
            deviceInfo.put("ip_addresses", getIPAddresses());
            deviceInfo.put("location", getLocation());
            deviceInfo.put("device_id", getDeviceId());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceInfo;
    }

    /**
     * Checks Wi-Fi, then cellular, then Ethernet, so a network with several transports is reported
     * by the first match; a missing manager, network or capabilities, or any other transport,
     * gives "UNKNOWN".
     */
    private String getNetworkType() {

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            Network network = cm.getActiveNetwork();
            if (network != null) {
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return "WIFI";
                    }
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return "MOBILE";
                    }
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        return "ETHERNET";
                    }
                }
            }
        }

        return "UNKNOWN";
    }


    private JSONObject getIPAddresses() {

        JSONObject ips = new JSONObject();

        try {

            // Each matching address replaces the earlier value under its key, so only the last
            // IPv4 and last IPv6 address seen are kept, and a family with none is absent.
            for (NetworkInterface networkInterface :
                    Collections.list(NetworkInterface.getNetworkInterfaces())) {

                for (InetAddress inetAddress :
                        Collections.list(networkInterface.getInetAddresses())) {

                    if (!inetAddress.isLoopbackAddress()) {

                        String sAddr = inetAddress.getHostAddress();

                        if (inetAddress instanceof Inet4Address) {
                            ips.put("ipv4", sAddr);
                        } else if (inetAddress instanceof Inet6Address) {
                            ips.put("ipv6", sAddr);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // A failure while listing leaves whatever was collected so far, possibly an empty
            // object.
            e.printStackTrace();
        }

        return ips;
    }


    private JSONObject getLocation() {

        JSONObject location = new JSONObject();

        try {

            LocationManager locationManager =
                    (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // Reads cached fixes only and makes no new location request, so the coordinates may be
            // old.
            if (locationManager != null) {

                // Fall back to the network provider only when GPS has no fix
                Location finalLocation =
                        locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                if (finalLocation == null) {
                    finalLocation =
                            locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }

                // Explicit JSON nulls mean a location service exists but has no cached fix; a
                // missing manager or an exception, such as a refused location permission, leaves
                // the object with no keys.
                if (finalLocation != null) {
                    location.put("latitude", finalLocation.getLatitude());
                    location.put("longitude", finalLocation.getLongitude());
                } else {
                    location.put("latitude", JSONObject.NULL);
                    location.put("longitude", JSONObject.NULL);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return location;
    }


    /**
     * Public so the ID can also be read without collecting everything else.
     */
    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
