/*
 * Holds the signed-in super admin and the records one screen picks for another to show, in one
 * process-wide object kept only in memory. Callers get it through getInstance, store a model with
 * a setter before opening the next screen, and read it back there; nothing here copies, checks or
 * saves the values. isLoggedIn reads only the super admin field, and clearSession empties just
 * that field and the selected ad, so every other stored model survives a logout until it is
 * overwritten.
 */
package com.zalvonia.amarrechargesuperadmin.helpers;

import com.zalvonia.amarrechargesuperadmin.models.AdminDeviceLog;
import com.zalvonia.amarrechargesuperadmin.models.AdsModel;
import com.zalvonia.amarrechargesuperadmin.models.AppUpdateDetailsModel;
import com.zalvonia.amarrechargesuperadmin.models.SMTPConfiguration;
import com.zalvonia.amarrechargesuperadmin.models.SmsModel;
import com.zalvonia.amarrechargesuperadmin.models.SubscribeUser;
import com.zalvonia.amarrechargesuperadmin.models.SubscriptionPlans;
import com.zalvonia.amarrechargesuperadmin.models.SuperAdmin;
import com.zalvonia.amarrechargesuperadmin.models.SuperAdminDeviceLog;
import com.zalvonia.amarrechargesuperadmin.models.Transaction;

public class AppSession {
    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static AppSession instance;
    private SuperAdmin superAdmin;
    private AdsModel adsModel;
    private SmsModel smsModel;
    private SuperAdminDeviceLog superAdminDeviceLog;
    private AdminDeviceLog adminDeviceLog;
    private SMTPConfiguration smtpConfiguration;
    private Transaction transaction;
    private SubscribeUser subscribeUser;
    private SubscriptionPlans subscriptionPlans;
    private AppUpdateDetailsModel appUpdate;
    private AppSession() {}
    /**
     * Synchronized so two threads calling at once cannot each create an instance; the getters and
     * setters below take no lock, so their reads and writes are not coordinated.
     */
    public static synchronized AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }

    public AppUpdateDetailsModel getAppUpdate() {
        return appUpdate;
    }

    public void setAppUpdate(AppUpdateDetailsModel appUpdate) {
        this.appUpdate = appUpdate;
    }

    public SubscriptionPlans getSubscriptionPlans() {
        return subscriptionPlans;
    }

    public void setSubscriptionPlans(SubscriptionPlans subscriptionPlans) {
        this.subscriptionPlans = subscriptionPlans;
    }

    public void setSuperAdmin(SuperAdmin admin) {
        this.superAdmin = admin;
    }
    public SuperAdmin getSuperAdmin() {
        return superAdmin;
    }
    public void setSelectedAdsModel(AdsModel adsModel) {
        this.adsModel = adsModel;
    }
    public AdsModel getSelectedAdsModel() {
        return adsModel;
    }
    public SmsModel getSmsSettings() {
        return smsModel;
    }

    public void setSmsSettings(SmsModel smsModel) {
        this.smsModel = smsModel;
    }
    /**
     * True after setSuperAdmin with a non-null value, and false again after clearSession or
     * setSuperAdmin(null).
     */
    public boolean isLoggedIn() {
        return superAdmin != null;
    }
    /**
     * Leaves the SMS settings, both device logs, SMTP settings, transaction, subscriber, plans and
     * update details in place.
     */
    public void clearSession() {
        superAdmin = null;
        adsModel   = null;
    }

    /**
     * Read with superAdminDeviceLog() rather than a get prefix; the matching setter returns this
     * so calls chain, for example setTransaction(t).setSubscribeUser(u), and the fields below
     * follow the same pattern.
     */
    public SuperAdminDeviceLog superAdminDeviceLog() {
        return superAdminDeviceLog;
    }

    public AppSession setSuperAdminDeviceLog(SuperAdminDeviceLog superAdminDeviceLog) {
        this.superAdminDeviceLog = superAdminDeviceLog;
        return this;
    }

    public AdminDeviceLog adminDeviceLog() {
        return adminDeviceLog;
    }

    public AppSession setAdminDeviceLog(AdminDeviceLog adminDeviceLog) {
        this.adminDeviceLog = adminDeviceLog;
        return this;
    }

    public SMTPConfiguration smtpConfiguration() {
        return smtpConfiguration;
    }

    public AppSession setSmtpConfiguration(SMTPConfiguration smtpConfiguration) {
        this.smtpConfiguration = smtpConfiguration;
        return this;
    }

    public Transaction transaction() {
        return transaction;
    }

    public AppSession setTransaction(Transaction transaction) {
        this.transaction = transaction;
        return this;
    }

    public SubscribeUser subscribeUser() {
        return subscribeUser;
    }

    public AppSession setSubscribeUser(SubscribeUser subscribeUser) {
        this.subscribeUser = subscribeUser;
        return this;
    }
}
