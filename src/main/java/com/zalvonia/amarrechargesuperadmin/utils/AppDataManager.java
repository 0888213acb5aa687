/*
 * Fetches the super-admin app data in one request and keeps it as a process-wide cache of sixteen
 * JSON arrays. init creates the singleton once from a Context, and getInstance then hands it out.
 * loadAllAppData sends the stored token and parses the response's data object into a fresh
 * AppDataBundle, using an empty array for any absent key. It then copies those arrays into the
 * cache fields and reports the bundle. The getters read the cache, and AppDataBundle's value-based
 * equals and hashCode let callers tell whether a reload changed anything.
 */
package com.zalvonia.amarrechargesuperadmin.utils;

import android.content.Context;

import com.zalvonia.amarrechargesuperadmin.api.ApiManager;
import com.zalvonia.amarrechargesuperadmin.api.ApiRequest;
import com.zalvonia.amarrechargesuperadmin.helpers.SharedPrefManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDataManager {
    /**
     * Set by the first init call and never reset, so the whole process shares one manager built
     * from that first call's Context.
     */
    private static AppDataManager instance;
    private final ApiManager apiManager;
    private final SharedPrefManager sharedPrefManager;

    /**
     * Cache fields start as empty arrays, so getters return non-null before any load; a successful
     * load replaces each one wholesale rather than editing it in place.
     */
    private JSONArray super_admins = new JSONArray();
    private JSONArray admin_users = new JSONArray();
    private JSONArray super_admin_announcements = new JSONArray();
    private JSONArray superAdminNotifications = new JSONArray();
    private JSONArray super_admin_allAds = new JSONArray();
    private JSONArray admin_sms_settings = new JSONArray();
    private JSONArray all_user_plans = new JSONArray();
    private JSONArray admin_app_details = new JSONArray();
    private JSONArray user_app_details = new JSONArray();
    private JSONArray bot_app_details = new JSONArray();
    private JSONArray super_admin_app_details = new JSONArray();
    private JSONArray super_admin_device_log = new JSONArray();
    private JSONArray all_admin_device_log = new JSONArray();
    private JSONArray smtp_configurations = new JSONArray();
    private JSONArray super_admin_transactions = new JSONArray();
    private JSONArray all_subscribe_users = new JSONArray();


    /**
     * Private, so instances come only through init; the Context is used only to build the API
     * client and to look up the preferences helper.
     */
    private AppDataManager(Context context) {
        this.apiManager = new ApiManager(context);
        this.sharedPrefManager = SharedPrefManager.getInstance(context);
    }

    /**
     * Synchronized so two threads calling at once can't create two instances; a Context passed
     * after the first call is ignored.
     */
    public static synchronized AppDataManager init(Context context) {
        if (instance == null) {
            instance = new AppDataManager(context);
        }
        return instance;
    }

    /**
     * Throws IllegalStateException until init has run once, so any caller, such as AppRepository's
     * constructor, must come after init.
     */
    public static synchronized AppDataManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("AppDataManager not initialized!");
        }
        return instance;
    }

    /**
     * Receives either the parsed bundle or a message: the request's error text, an exception
     * message, or a fixed string such as Missing data or Status failed.
     */
    public interface AppDataCallback {
        void onSuccess(AppDataBundle data);
        void onError(String errorMessage);
    }

    public void loadAllAppData(AppDataCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The token is read from preferences on every call, so a token saved later is used by the
        // next load.
        params.put("token", sharedPrefManager.getToken());
        apiManager.loadAppData("get_super_admin_app_data", params, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // optInt yields 0 when status is absent or not numeric, so only an explicit
                    // status of 1 counts as success.
                    if (json.optInt("status") == 1) {
                        JSONObject data = json.optJSONObject("data");
                        // A success status without a data object is reported as an error and
                        // leaves the cache untouched.
                        if (data == null) {
                            callback.onError("Missing data");
                            return;
                        }
                        // Parsing goes into a fresh bundle, so a bundle already handed out keeps
                        // its arrays when a later load reassigns the cache fields.
                        AppDataBundle bundle = new AppDataBundle();

                        // The server key is super_admin, singular, while the field is
                        // super_admins; every other key matches its field name.
                        bundle.super_admins = data.optJSONArray("super_admin");
                        // optJSONArray gives null when a key is missing or holds a non-array
                        // value, so each of the sixteen keys falls back to an empty array and
                        // nothing downstream sees null.
                        if (bundle.super_admins == null) bundle.super_admins = new JSONArray();

                        bundle.admin_users = data.optJSONArray("admin_users");
                        if (bundle.admin_users == null) bundle.admin_users = new JSONArray();

                        bundle.super_admin_announcements = data.optJSONArray("super_admin_announcements");
                        if (bundle.super_admin_announcements == null) bundle.super_admin_announcements = new JSONArray();

                        bundle.superAdminNotifications = data.optJSONArray("superAdminNotifications");
                        if (bundle.superAdminNotifications == null) bundle.superAdminNotifications = new JSONArray();

                        bundle.super_admin_allAds = data.optJSONArray("super_admin_allAds");
                        if (bundle.super_admin_allAds == null) bundle.super_admin_allAds = new JSONArray();

                        bundle.admin_sms_settings = data.optJSONArray("admin_sms_settings");
                        if (bundle.admin_sms_settings == null) bundle.admin_sms_settings = new JSONArray();

                        bundle.all_user_plans = data.optJSONArray("all_user_plans");
                        if (bundle.all_user_plans == null) bundle.all_user_plans = new JSONArray();

                        bundle.admin_app_details = data.optJSONArray("admin_app_details");
                        if (bundle.admin_app_details == null) bundle.admin_app_details = new JSONArray();

                        bundle.user_app_details = data.optJSONArray("user_app_details");
                        if (bundle.user_app_details == null) bundle.user_app_details = new JSONArray();

                        bundle.bot_app_details = data.optJSONArray("bot_app_details");
                        if (bundle.bot_app_details == null) bundle.bot_app_details = new JSONArray();

                        bundle.super_admin_app_details = data.optJSONArray("super_admin_app_details");
                        if (bundle.super_admin_app_details == null) bundle.super_admin_app_details = new JSONArray();

                        bundle.super_admin_device_log = data.optJSONArray("super_admin_device_log");
                        if (bundle.super_admin_device_log == null) bundle.super_admin_device_log = new JSONArray();

                        bundle.all_admin_device_log = data.optJSONArray("all_admin_device_log");
                        if (bundle.all_admin_device_log == null) bundle.all_admin_device_log = new JSONArray();

                        bundle.smtp_configurations = data.optJSONArray("smtp_configurations");
                        if (bundle.smtp_configurations == null) bundle.smtp_configurations = new JSONArray();

                        bundle.super_admin_transactions = data.optJSONArray("super_admin_transactions");
                        if (bundle.super_admin_transactions == null) bundle.super_admin_transactions = new JSONArray();

                        bundle.all_subscribe_users = data.optJSONArray("all_subscribe_users");
                        if (bundle.all_subscribe_users == null) bundle.all_subscribe_users = new JSONArray();

                        // The cache is swapped only after every key is parsed, so each error path
                        // above leaves the previous values in place; bundle and cache then share
                        // the same array objects.
                        super_admins = bundle.super_admins;
                        admin_users = bundle.admin_users;
                        super_admin_announcements = bundle.super_admin_announcements;
                        superAdminNotifications = bundle.superAdminNotifications;
                        super_admin_allAds = bundle.super_admin_allAds;
                        admin_sms_settings = bundle.admin_sms_settings;
                        all_user_plans = bundle.all_user_plans;
                        admin_app_details = bundle.admin_app_details;
                        user_app_details = bundle.user_app_details;
                        bot_app_details = bundle.bot_app_details;
                        super_admin_app_details = bundle.super_admin_app_details;
                        super_admin_device_log = bundle.super_admin_device_log;
                        all_admin_device_log = bundle.all_admin_device_log;
                        smtp_configurations = bundle.smtp_configurations;
                        super_admin_transactions = bundle.super_admin_transactions;
                        all_subscribe_users = bundle.all_subscribe_users;


                        // onSuccess runs inside the try, so an exception thrown by the caller's
                        // handler is caught below and also reported through onError.
                        callback.onSuccess(bundle);
                    } else {
                        callback.onError("Status failed");
                    }
                } catch (Exception e) {
                    // Catches JSONException from a malformed response body; getMessage can return
                    // null, so onError may receive null.
                    callback.onError(e.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                // Request failures pass through unchanged and leave the cache as it was.
                callback.onError(error);
            }
        });
    }

    // Bundle class
    public static class AppDataBundle {
        /**
         * Fields default to empty arrays, and loadAllAppData replaces every one with a non-null
         * array, so a bundle from a load holds no null.
         */
        public JSONArray super_admins = new JSONArray();
        public JSONArray admin_users = new JSONArray();
        public JSONArray super_admin_announcements = new JSONArray();
        public JSONArray superAdminNotifications = new JSONArray();
        public JSONArray super_admin_allAds = new JSONArray();
        public JSONArray admin_sms_settings = new JSONArray();
        public JSONArray all_user_plans = new JSONArray();
        /**
         * These four are private, so code outside AppDataManager can't read them from the bundle;
         * after a load, the matching AppDataManager getters return the same arrays.
         */
        private JSONArray admin_app_details = new JSONArray();
        private JSONArray user_app_details = new JSONArray();
        private JSONArray bot_app_details = new JSONArray();
        private JSONArray super_admin_app_details = new JSONArray();
        public JSONArray super_admin_device_log = new JSONArray();
        public JSONArray all_admin_device_log = new JSONArray();
        public JSONArray smtp_configurations = new JSONArray();
        public JSONArray super_admin_transactions = new JSONArray();
        public JSONArray all_subscribe_users = new JSONArray();


        @Override
        public boolean equals(Object o) {
            // Two bundles are equal when all sixteen arrays match element by element;
            // MainViewModel relies on this to skip posting unchanged data.
            if (this == o) return true;
            if (!(o instanceof AppDataBundle)) return false;
            AppDataBundle that = (AppDataBundle) o;
            return jsonArrayEquals(super_admins, that.super_admins) &&
                    jsonArrayEquals(admin_users, that.admin_users) &&
                    jsonArrayEquals(superAdminNotifications, that.superAdminNotifications) &&
                    jsonArrayEquals(super_admin_announcements, that.super_admin_announcements) &&
                    jsonArrayEquals(super_admin_allAds, that.super_admin_allAds) &&
                    jsonArrayEquals(admin_sms_settings, that.admin_sms_settings) &&
                    jsonArrayEquals(all_user_plans, that.all_user_plans) &&
                    jsonArrayEquals(admin_app_details, that.admin_app_details) &&
                    jsonArrayEquals(user_app_details, that.user_app_details) &&
                    jsonArrayEquals(bot_app_details, that.bot_app_details) &&
                    jsonArrayEquals(super_admin_app_details, that.super_admin_app_details) &&
                    jsonArrayEquals(super_admin_device_log, that.super_admin_device_log) &&
                    jsonArrayEquals(all_admin_device_log, that.all_admin_device_log) &&
                    jsonArrayEquals(smtp_configurations, that.smtp_configurations) &&
                    jsonArrayEquals(super_admin_transactions, that.super_admin_transactions) &&
                    jsonArrayEquals(all_subscribe_users, that.all_subscribe_users);
        }

        /**
         * Hashes the arrays by the same serialized elements that equals compares, so equal bundles
         * hash alike.
         */
        @Override
        public int hashCode() {
            // Objects.hash combines the sixteen per-array hashes, so a change in any array,
            // including its element order, normally changes the result.
            return Objects.hash(
                    jsonArrayHash(super_admins),
                    jsonArrayHash(admin_users),
                    jsonArrayHash(super_admin_announcements),
                    jsonArrayHash(superAdminNotifications),
                    jsonArrayHash(super_admin_allAds),
                    jsonArrayHash(admin_sms_settings),
                    jsonArrayHash(all_user_plans),
                    jsonArrayHash(admin_app_details),
                    jsonArrayHash(user_app_details),
                    jsonArrayHash(bot_app_details),
                    jsonArrayHash(super_admin_app_details),
                    jsonArrayHash(super_admin_device_log),
                    jsonArrayHash(all_admin_device_log),
                    jsonArrayHash(smtp_configurations),
                    jsonArrayHash(super_admin_transactions),
                    jsonArrayHash(all_subscribe_users)
            );
        }


        // Helper for comparing JSONArrays properly
        private static boolean jsonArrayEquals(JSONArray a, JSONArray b) {
            // Two null arrays count as equal and one null as unequal, consistent with
            // jsonArrayHash returning 0 for null.
            if (a == null && b == null) return true;
            if (a == null || b == null) return false;
            // Length is checked first, so arrays of 2 and 3 elements are unequal without comparing
            // any element.
            if (a.length() != b.length()) return false;
            for (int i = 0; i < a.length(); i++) {
                try {
                    // Elements are compared by their serialized text, so nested objects are equal
                    // when they print identically, and the same elements in another order are
                    // unequal.
                    if (!Objects.equals(a.get(i).toString(), b.get(i).toString())) return false;
                } catch (JSONException e) {
                    // get throws JSONException for a slot it can't return, and any such slot is
                    // treated as a mismatch.
                    return false;
                }
            }
            return true;
        }

        // Hash of the serialized elements that jsonArrayEquals compares
        private static int jsonArrayHash(JSONArray a) {
            if (a == null) return 0;
            // Starting at 1 and multiplying by 31 gives an empty array the hash 1; one element
            // whose text is a gives 31 * 1 + 97 = 128.
            int hash = 1;
            for (int i = 0; i < a.length(); i++) {
                // opt returns null instead of throwing, and String.valueOf turns that into the
                // text null, so every slot contributes to the hash.
                hash = 31 * hash + String.valueOf(a.opt(i)).hashCode();
            }
            return hash;
        }
    }

    /**
     * Getters return the cached array object itself, so changes a caller makes to it are seen by
     * every other reader until the next successful load replaces it.
     */
    public JSONArray getSuper_admins() {
        return super_admins;
    }
    public JSONArray getAdmin_users() {
        return admin_users;
    }
    public JSONArray getSuper_admin_announcements() {
        return super_admin_announcements;
    }
    public JSONArray getSuperAdminNotifications() {
        return superAdminNotifications;
    }
    public JSONArray getSuper_admin_allAds() {
        return super_admin_allAds;
    }
    public JSONArray getAdmin_sms_settings() {
        return admin_sms_settings;
    }
    /**
     * Backed by the all_user_plans field, read from the all_user_plans key.
     */
    public JSONArray getUser_plans() {
        return all_user_plans;
    }
    public JSONArray getAdmin_app_details() {
        return admin_app_details;
    }
    public JSONArray getUser_app_details() {
        return user_app_details;
    }
    public JSONArray getBot_app_details() {
        return bot_app_details;
    }
    public JSONArray getSuper_admin_app_details() {
        return super_admin_app_details;
    }
    public JSONArray getSuper_admin_device_log() {
        return super_admin_device_log;
    }
    public JSONArray getAll_admin_device_log() {
        return all_admin_device_log;
    }
    public JSONArray getSmtp_configurations() {
        return smtp_configurations;
    }
    public JSONArray getSuper_admin_transactions() {
        return super_admin_transactions;
    }
    public JSONArray getAll_subscribe_users() {
        return all_subscribe_users;
    }

}
