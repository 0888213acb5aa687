/*
 * Groups what is known about one APK: the File itself, package name, version code and name, size
 * and target SDK. It is a mutable holder whose fields are public and are also reachable through
 * accessors and chaining setters.
 */
package com.zalvonia.amarrechargesuperadmin.models;

import java.io.File;

public class ApkInfoModel {

    /**
     * The fields are public, so code may assign them directly and skip the setters; both paths
     * write the same storage.
     */
    public File apkFile;
    public String packageName;
    public int versionCode;
    public String versionName;
    /**
     * Stored as a String, so its unit and formatting are whatever the caller supplied; nothing
     * here computes it from apkFile.
     */
    public String apkSize;
    public int targetSdk;

    public ApkInfoModel(File apkFile, String packageName, int versionCode, String versionName, String apkSize, int targetSdk) {
        this.apkFile = apkFile;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.apkSize = apkSize;
        this.targetSdk = targetSdk;
    }

    public File apkFile() {
        return apkFile;
    }

    public ApkInfoModel setApkFile(File apkFile) {
        this.apkFile = apkFile;
        return this;
    }

    public String packageName() {
        return packageName;
    }

    public ApkInfoModel setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public int versionCode() {
        return versionCode;
    }

    public ApkInfoModel setVersionCode(int versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public String versionName() {
        return versionName;
    }

    public ApkInfoModel setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    public String apkSize() {
        return apkSize;
    }

    public ApkInfoModel setApkSize(String apkSize) {
        this.apkSize = apkSize;
        return this;
    }

    public int targetSdk() {
        return targetSdk;
    }

    public ApkInfoModel setTargetSdk(int targetSdk) {
        this.targetSdk = targetSdk;
        return this;
    }
}
