/*
 * Receives push messages and turns them into high-priority system notifications that open
 * NotificationView when tapped. It also reports each new push token to the backend along with
 * device details. Title and body are read from the data payload first and fall back to the
 * notification payload. onNewToken stores the token through SharedPrefManager and then uploads it,
 * and the upload needs a stored user session token. apiManager and sharedPrefManager are built in
 * onCreate, and the token methods also create them lazily when they are null.
 */
package com.zalvonia.amarrechargesuperadmin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalvonia.amarrechargesuperadmin.api.ApiManager;
import com.zalvonia.amarrechargesuperadmin.api.ApiRequest;
import com.zalvonia.amarrechargesuperadmin.helpers.DeviceInfoCollector;
import com.zalvonia.amarrechargesuperadmin.helpers.SharedPrefManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * One id is shared by the channel created in showNotification and by the builder. On Android
     * 8+ a notification posted to an id with no registered channel is not displayed.
     */
    private static final String CHANNEL_ID = "default_channel";
    private ApiManager apiManager;
    private SharedPrefManager sharedPrefManager;

    @Override
    public void onCreate() {
        super.onCreate();
        apiManager = new ApiManager(this);
        sharedPrefManager = SharedPrefManager.getInstance(this);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {

        // Start as empty strings. If the data map has no "title" or "body", Map.get returns null,
        // and a null title lets the notification-payload fallback below take over.
        String title = "";
        String body = "";

        // ✅ DATA payload
        if (!message.getData().isEmpty()) {
            Map<String, String> data = message.getData();
            title = data.get("title");
            body = data.get("body");
        }

        // ✅ NOTIFICATION payload fallback
        if ((title == null || title.isEmpty()) && message.getNotification() != null) {
            title = message.getNotification().getTitle();
            body = message.getNotification().getBody();
        }

        // ✅ Show notification
        if (title != null && body != null) {
            showNotification(title, body);
        }
    }

    private void showNotification(String title, String body) {

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // ✅ Create channel (Android 8+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "App Notifications",
                    NotificationManager.IMPORTANCE_HIGH
            );

            channel.setDescription("General Notifications");
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            channel.enableVibration(true);
            channel.setSound(
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build()
            );

            notificationManager.createNotificationChannel(channel);
        }

        // ✅ Intent
        Intent intent = new Intent(this, NotificationView.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing NotificationView in the task instead of
        // stacking another copy on top of it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with the same target means every notification shares one PendingIntent,
        // which FLAG_UPDATE_CURRENT refreshes. FLAG_IMMUTABLE meets the Android 12+ requirement
        // that each PendingIntent declares its mutability.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // ✅ Build notification
        NotificationCompat.BigTextStyle bigTextStyle =
                new NotificationCompat.BigTextStyle().bigText(body);

        // BigTextStyle lets long bodies expand past one line, while PRIORITY_HIGH and DEFAULT_ALL
        // give sound and vibration on versions without channels. The notify id is the current
        // millis truncated to int, so messages normally get distinct ids and do not replace
        // earlier ones. The id may be negative, which notify accepts.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.notifications_active_24px)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setStyle(bigTextStyle)
                        .setAutoCancel(true)
                        .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentIntent(pendingIntent);

        // ✅ Show
        notificationManager.notify((int) System.currentTimeMillis(), builder.build());
    }

    /**
     * Runs when the push token is issued or rotated. The token is saved locally before the upload,
     * which may return early when no user session token is stored yet.
     */
    @Override
    public void onNewToken(@NonNull String token) {

        Log.d("FCM_TOKEN", "New token: " + token);

        // Ensure sharedPrefManager is initialized
        if (sharedPrefManager == null) {
            sharedPrefManager = SharedPrefManager.getInstance(this);
        }

        // Save token locally
        sharedPrefManager.saveFcmToken(token);

        sendTokenToServer(token);
    }

    /**
     * Sends the push token to "save_fcm_token" with the session token, a device summary, the
     * stored phone, the fixed role "super_admin" and the IPv4 address if one was collected. If the
     * session token is null or empty, nothing is sent. The server reply or error is only logged,
     * with no retry.
     */
    public void sendTokenToServer(String fcmToken) {

        // Ensure sharedPrefManager is initialized
        if (sharedPrefManager == null) {
            sharedPrefManager = SharedPrefManager.getInstance(this);
        }

        // Ensure apiManager is initialized
        if (apiManager == null) {
            apiManager = new ApiManager(this);
        }

        String userToken = sharedPrefManager.getToken();
        if (userToken == null || userToken.isEmpty()) {
            Log.e("FCM_TOKEN", "User token missing");
            return;
        }


        DeviceInfoCollector deviceInfoCollector = new DeviceInfoCollector(this);
        JSONObject deviceInfo = deviceInfoCollector.collectInfo();

        String ip = "";

        // Any exception while reading the IP is printed and leaves ip as "", so the upload still
        // goes ahead. If "ip_addresses" or "ipv4" is absent, ip also stays "".
        try {
            JSONObject ipObj = deviceInfo.optJSONObject("ip_addresses");
            if (ipObj != null) {
                ip = ipObj.optString("ipv4", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<>();
        params.put("token",userToken);
        params.put("fcmToken", fcmToken);
        // device_info carries the short string from getDeviceInfo. The collected JSON is used only
        // to pick out the IP.
        params.put("device_info", getDeviceInfo());
        params.put("phone", sharedPrefManager.getPhone());
        params.put("userType", "super_admin");
        params.put("ip_address", ip);

        apiManager.connect_to_server("save_fcm_token", params, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("FCM_TOKEN", "Token sent: " + response);
            }

            @Override
            public void onError(String error) {
                Log.e("FCM_TOKEN", "Error: " + error);
            }
        });
    }

    /**
     * Static, and reads only Build fields, so it can be called without a service instance. It
     * yields one line in the form "Brand: x, Model: y, Android: z, SDK: n".
     */
    public static String getDeviceInfo() {
        return "Brand: " + Build.BRAND +
                ", Model: " + Build.MODEL +
                ", Android: " + Build.VERSION.RELEASE +
                ", SDK: " + Build.VERSION.SDK_INT;
    }
}
