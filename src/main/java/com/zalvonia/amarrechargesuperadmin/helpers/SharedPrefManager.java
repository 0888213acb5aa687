/*
 * Keeps app settings in two private SharedPreferences files behind one process-wide instance.
 * user_session_pref holds the logged-in admin's identity, JWT and FCM token; app_state_pref holds
 * values meant to outlive a logout, such as theme, language, biometric and notification flags,
 * verification flags, OTP tokens, branding and first-login copies of phone, user ID and email.
 * Setters stage values on a long-lived editor for the matching file and call apply, so the change
 * is visible to getters at once and reaches disk asynchronously. Getters fall back to an empty
 * string or false when a key is absent. logout wipes only the session file; clearAppState wipes
 * both.
 */
package com.zalvonia.amarrechargesuperadmin.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefManager {

    /**
     * File names; changing either one leaves data saved under the old name unreachable.
     */
    private static final String USER_PREF = "user_session_pref";
    private static final String APP_PREF = "app_state_pref";

    /**
     * These strings are the stored key names; renaming one makes values already saved under it
     * unreadable.
     */
    private static final String KEY_FCM_TOKEN = "fcm_token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_IS_LOGGED_IN = "is_logged_in";
    private static final String KEY_DOMAIN = "domain_name";
    private static final String KEY_JWT_TOKEN = "jwt_token";


    private static final String KEY_FIRST_LOGIN_DONE = "first_login_done";
    private static final String KEY_BIOMETRIC_LOGIN = "biometric_login";
    private static final String KEY_NOTIFICATION = "notification";
    private static final String KEY_PHONE_APP = "phone_app";
    private static final String KEY_EMAIL_APP = "email_app";
    /**
     * Separate from KEY_IS_EMAIL_VERIFIED below: getEmail_isVerified and getIsEmailVerified read
     * different entries, and setting one leaves the other unchanged.
     */
    private static final String KEY_EMAIL_IS_VERIFIED = "email_app_IsVerified";
    private static final String KEY_IS_DARK_MODE = "isDark";
    private static final String KEY_USER_ID_APP = "user_id_app";
    private static final String KEY_DOMAIN_APP = "domain_name_app";
    private static final String KEY_OTP_TOKEN = "otp_token_phone";
    private static final String KEY_EMAIL_OTP_TOKEN = "otp_token_email";

    private static final String SUPER_ADMIN_BUSINESS_NAME = "super_admin_business_name";
    private static final String SUPER_ADMIN_APP_LOGO = "super_admin_app_logo";
    private static final String SUPER_ADMIN_APP_COPYRIGHT_TEXT = "super_admin_app_copyright_text";
    private static final String KEY_APP_LANGUAGE = "App_Language";

    private static final String KEY_IS_PHONE_VERIFIED = "setIsPhoneVerified";
    private static final String KEY_IS_EMAIL_VERIFIED = "setIsEmailVerified";
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static SharedPrefManager instance;

    private SharedPreferences userPref;
    /**
     * One editor per file is created once and reused; every setter applies right after its puts,
     * so nothing stays staged between calls.
     */
    private SharedPreferences.Editor userEditor;

    private SharedPreferences appPref;
    private SharedPreferences.Editor appEditor;

    private SharedPrefManager(Context context) {
        userPref = context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
        userEditor = userPref.edit();

        appPref = context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE);
        appEditor = appPref.edit();
    }

    /**
     * synchronized keeps concurrent first calls from building two instances. Only the application
     * context is used, so an Activity passed in is not retained, and later calls ignore their
     * context argument.
     */
    public static synchronized SharedPrefManager getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPrefManager(context.getApplicationContext());
        }
        return instance;
    }

    // ================= User Session Management =================
    public void setAdminLogin(boolean isLoggedIn, String userId, String name, String email, String phone, String domain, String jwtToken) {
        // All seven session values are staged and applied together. SharedPreferences treats a
        // null string as removal of that key, so its getter then returns the empty default.
        userEditor.putBoolean(KEY_IS_LOGGED_IN, isLoggedIn);
        userEditor.putString(KEY_USER_ID, userId);
        userEditor.putString(KEY_NAME, name);
        userEditor.putString(KEY_EMAIL, email);
        userEditor.putString(KEY_PHONE, phone);
        userEditor.putString(KEY_DOMAIN, domain);
        userEditor.putString(KEY_JWT_TOKEN, jwtToken);
        userEditor.apply();
    }

    public boolean isLoggedIn() {
        return userPref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public String getName() {
        return userPref.getString(KEY_NAME, "");
    }

    public String getUserID() {
        return userPref.getString(KEY_USER_ID, "");
    }

    public String getEmail() {
        return userPref.getString(KEY_EMAIL, "");
    }

    public String getPhone() {
        return userPref.getString(KEY_PHONE, "");
    }

    public String getPhone_app() {
        return appPref.getString(KEY_PHONE_APP, "");
    }

    public String getEmail_app() {
        return appPref.getString(KEY_EMAIL_APP, "");
    }

    public boolean getEmail_isVerified() {
        return appPref.getBoolean(KEY_EMAIL_IS_VERIFIED, false);
    }

    public void setEmail_isVerified(boolean isVerified) {
        appEditor.putBoolean(KEY_EMAIL_IS_VERIFIED, isVerified);
        appEditor.apply();
    }

    /**
     * The phone OTP token lives in the app file, so it survives logout and is removed only by
     * clearAppState.
     */
    public void setOTPToken(String token) {
        appEditor.putString(KEY_OTP_TOKEN, token);
        appEditor.apply();
    }

    public String getOtpToken() {
        return appPref.getString(KEY_OTP_TOKEN, "");
    }

    public void setEmailOTPToken(String token) {
        appEditor.putString(KEY_EMAIL_OTP_TOKEN, token);
        appEditor.apply();
    }

    public String getEmailOtpToken() {
        return appPref.getString(KEY_EMAIL_OTP_TOKEN, "");
    }

    public void setSuperAdminBusinessName(String business_name) {
        appEditor.putString(SUPER_ADMIN_BUSINESS_NAME, business_name);
        appEditor.apply();
    }

    public String getSuperAdminBusinessName() {
        return appPref.getString(SUPER_ADMIN_BUSINESS_NAME, "");
    }

    public void setSuperAdminAppLogo(String logo) {
        appEditor.putString(SUPER_ADMIN_APP_LOGO, logo);
        appEditor.apply();
    }

    public String getSuperAdminAppLogo() {
        return appPref.getString(SUPER_ADMIN_APP_LOGO, "");
    }

    public void setSuperAdminAppCopyrightText(String copyrightText) {
        appEditor.putString(SUPER_ADMIN_APP_COPYRIGHT_TEXT, copyrightText);
        appEditor.apply();
    }

    public String getSuperAdminAppCopyrightText() {
        return appPref.getString(SUPER_ADMIN_APP_COPYRIGHT_TEXT, "");
    }

    public void setBiometricLogin(boolean islogin) {
        appEditor.putBoolean(KEY_BIOMETRIC_LOGIN, islogin);
        appEditor.apply();
    }

    public boolean getBiometricLogin() {
        return appPref.getBoolean(KEY_BIOMETRIC_LOGIN, false);
    }

    public void setNotificationState(boolean state) {
        appEditor.putBoolean(KEY_NOTIFICATION, state);
        appEditor.apply();
    }

    public boolean getNotificationState() {
        return appPref.getBoolean(KEY_NOTIFICATION, false);
    }

    public String getLevel() {
        return userPref.getString(KEY_LEVEL, "");
    }

    public String getToken() {
        return userPref.getString(KEY_JWT_TOKEN, "");
    }


    /**
     * Removes every entry in the session file, including the FCM token from saveFcmToken; the app
     * file is untouched.
     */
    public void clearUserSession() {
        userEditor.clear();
        userEditor.apply();
    }

    /**
     * Stored with the session, so after logout getFcmToken returns an empty string until the token
     * is saved again.
     */
    public void saveFcmToken(String token) {
        userEditor.putString(KEY_FCM_TOKEN, token);
        userEditor.apply();
    }

    public String getFcmToken() {
        return userPref.getString(KEY_FCM_TOKEN, "");
    }

    /**
     * Copies phone, user ID and email into the app file, where, unlike the session copies, they
     * survive logout.
     */
    public void setFirstLoginDone(boolean isDone, String phone, String userID, String email) {
        appEditor.putString(KEY_PHONE_APP, phone);
        appEditor.putString(KEY_USER_ID_APP, userID);
        appEditor.putBoolean(KEY_FIRST_LOGIN_DONE, isDone);
        appEditor.putString(KEY_EMAIL_APP, email);
        appEditor.apply();
    }

    public boolean isFirstLoginDone() {
        return appPref.getBoolean(KEY_FIRST_LOGIN_DONE, false);
    }

    public boolean isDark() {
        return appPref.getBoolean(KEY_IS_DARK_MODE, false);
    }

    public void setDarkMode(boolean isDark) {
        appEditor.putBoolean(KEY_IS_DARK_MODE, isDark);
        appEditor.apply();
    }

    public String getUserIDAPP() {
        return appPref.getString(KEY_USER_ID_APP, "");
    }

    public String getAppLanguage() {
        return appPref.getString(KEY_APP_LANGUAGE, "");
    }

    public void setAppLanguage(String language) {
        appEditor.putString(KEY_APP_LANGUAGE, language);
        appEditor.apply();
    }

    public boolean getIsPhoneVerified() {
        return appPref.getBoolean(KEY_IS_PHONE_VERIFIED, false);
    }

    public void setIsPhoneVerified(boolean isPhoneVerified) {
        appEditor.putBoolean(KEY_IS_PHONE_VERIFIED, isPhoneVerified);
        appEditor.apply();
    }

    public boolean getIsEmailVerified() {
        return appPref.getBoolean(KEY_IS_EMAIL_VERIFIED, false);
    }

    public void setIsEmailVerified(boolean isEmailVerified) {
        appEditor.putBoolean(KEY_IS_EMAIL_VERIFIED, isEmailVerified);
        appEditor.apply();
    }

    /**
     * Clears the app file first, then the session file, leaving both empty; each file gets its own
     * apply, so the two clears are not one atomic step.
     */
    public void clearAppState() {
        appEditor.clear();
        appEditor.apply();
        clearUserSession();
    }

    /**
     * Same as clearUserSession: theme, language, verification flags and the first-login copies are
     * kept.
     */
    public void logout() {
        clearUserSession();
    }
}
