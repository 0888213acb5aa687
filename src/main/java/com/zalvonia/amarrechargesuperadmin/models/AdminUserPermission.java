/*
 * Carries a set of per-feature int values for one admin user, keyed by adminUserId. The
 * constructor takes all seventeen values positionally, and each field has a get-prefixed getter
 * and a void setter. Unlike the chaining setters of the neighbouring models, these setters return
 * nothing, so calls cannot be strung together. No value is range-checked, so whatever int a caller
 * supplies is stored and returned unchanged.
 */
package com.zalvonia.amarrechargesuperadmin.models;

public class AdminUserPermission {

    /**
     * Identifies the admin user that the other sixteen fields belong to. It is a plain int with no
     * link to any other object in this class.
     */
    private int adminUserId;
    private int addMoney;
    private int r2rTransfer;
    private int addReseller;
    private int recharge;
    private int amarDrive;
    private int amarOffer;
    private int bkash;
    private int nagad;
    private int rocket;
    private int upay;
    private int bankPay;
    private int billPay;
    private int prepaidCard;
    private int talikhata;
    private int apiGenerate;
    /**
     * Breaks the camelCase pattern of the other fields, and its getter and setter keep the
     * underscore, so getAutomation_app and setAutomation_app are the names to call.
     */
    private int automation_app;

    /**
     * All seventeen parameters are ints, so the compiler cannot catch two arguments given in the
     * wrong order. If nagad and rocket were swapped, for example, each value would land in the
     * other field without any error.
     */
    public AdminUserPermission(int adminUserId, int addMoney, int r2rTransfer, int addReseller,
                               int recharge, int amarDrive, int amarOffer, int bkash, int nagad,
                               int rocket, int upay, int bankPay, int billPay, int prepaidCard,
                               int talikhata, int apiGenerate, int automation_app) {
        this.adminUserId = adminUserId;
        this.addMoney = addMoney;
        this.r2rTransfer = r2rTransfer;
        this.addReseller = addReseller;
        this.recharge = recharge;
        this.amarDrive = amarDrive;
        this.amarOffer = amarOffer;
        this.bkash = bkash;
        this.nagad = nagad;
        this.rocket = rocket;
        this.upay = upay;
        this.bankPay = bankPay;
        this.billPay = billPay;
        this.prepaidCard = prepaidCard;
        this.talikhata = talikhata;
        this.apiGenerate = apiGenerate;
        this.automation_app = automation_app;
    }

    // Getters and setters

    public int getAdminUserId() {
        return adminUserId;
    }

    /**
     * Setters return void, so each change is a separate statement. Changing one field leaves every
     * other field as it was.
     */
    public void setAdminUserId(int adminUserId) {
        this.adminUserId = adminUserId;
    }

    public int getAddMoney() {
        return addMoney;
    }

    public void setAddMoney(int addMoney) {
        this.addMoney = addMoney;
    }

    public int getR2rTransfer() {
        return r2rTransfer;
    }

    public void setR2rTransfer(int r2rTransfer) {
        this.r2rTransfer = r2rTransfer;
    }

    public int getAddReseller() {
        return addReseller;
    }

    public void setAddReseller(int addReseller) {
        this.addReseller = addReseller;
    }

    public int getRecharge() {
        return recharge;
    }

    public void setRecharge(int recharge) {
        this.recharge = recharge;
    }

    public int getAmarDrive() {
        return amarDrive;
    }

    public void setAmarDrive(int amarDrive) {
        this.amarDrive = amarDrive;
    }

    public int getAmarOffer() {
        return amarOffer;
    }

    public void setAmarOffer(int amarOffer) {
        this.amarOffer = amarOffer;
    }

    public int getBkash() {
        return bkash;
    }

    public void setBkash(int bkash) {
        this.bkash = bkash;
    }

    public int getNagad() {
        return nagad;
    }

    public void setNagad(int nagad) {
        this.nagad = nagad;
    }

    public int getRocket() {
        return rocket;
    }

    public void setRocket(int rocket) {
        this.rocket = rocket;
    }

    public int getUpay() {
        return upay;
    }

    public void setUpay(int upay) {
        this.upay = upay;
    }

    public int getBankPay() {
        return bankPay;
    }

    public void setBankPay(int bankPay) {
        this.bankPay = bankPay;
    }

    public int getBillPay() {
        return billPay;
    }

    public void setBillPay(int billPay) {
        this.billPay = billPay;
    }

    public int getPrepaidCard() {
        return prepaidCard;
    }

    public void setPrepaidCard(int prepaidCard) {
        this.prepaidCard = prepaidCard;
    }

    public int getTalikhata() {
        return talikhata;
    }

    public void setTalikhata(int talikhata) {
        this.talikhata = talikhata;
    }

    public int getApiGenerate() {
        return apiGenerate;
    }

    public void setApiGenerate(int apiGenerate) {
        this.apiGenerate = apiGenerate;
    }

    public int getAutomation_app() {
        return automation_app;
    }

    public void setAutomation_app(int automation_app) {
        this.automation_app = automation_app;
    }
}
