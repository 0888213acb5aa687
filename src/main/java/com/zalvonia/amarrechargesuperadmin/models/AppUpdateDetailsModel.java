/*
 * Describes one app update entry and makes it Parcelable, so it can be written into a Parcel, the
 * form Android uses for Intent extras and Bundles. The entry covers package, version, APK location
 * and size, SDK level, texts, priority, force flag, target, logo and timestamps. writeToParcel
 * flattens the twenty fields into a Parcel in a fixed order. CREATOR rebuilds an object by calling
 * the protected Parcel constructor, which reads the fields back in that same order. The public
 * constructor and the chaining setters cover building and editing objects in code.
 */
package com.zalvonia.amarrechargesuperadmin.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Field order matters beyond declaration: the sequence in writeToParcel and the sequence in the
 * Parcel constructor must match exactly. Adding a field means adding it at the same position in
 * both.
 */
public class AppUpdateDetailsModel implements Parcelable {
    private int id;
    private String package_name;
    private String app_name;
    private int version_code;
    private String version_name;
    private String update_status;
    private String production_status;
    private String apk_url;
    private String apk_size;
    private int sdk_version;
    private String update_title;
    private String update_message;
    private String release_by;
    private String priority;
    /**
     * Stored as an int, not a boolean, and parcelled with writeInt/readInt; nothing here restricts
     * it to particular values.
     */
    private int is_force;
    private String target_app;
    private int update_user;
    private String logo;
    /**
     * Both timestamps are plain Strings, parcelled as text without any parsing.
     */
    private String created_at;
    private String updated_at;

    /**
     * Twenty positional parameters, fifteen of them Strings, so two Strings swapped by a caller
     * compile and are stored in each other's fields without any error.
     */
    public AppUpdateDetailsModel(int id, String package_name, String app_name, int version_code, String version_name, String update_status, String production_status, String apk_url, String apk_size, int sdk_version, String update_title, String update_message, String release_by, String priority, int is_force, String target_app, int update_user, String logo, String created_at, String updated_at) {
        this.id = id;
        this.package_name = package_name;
        this.app_name = app_name;
        this.version_code = version_code;
        this.version_name = version_name;
        this.update_status = update_status;
        this.production_status = production_status;
        this.apk_url = apk_url;
        this.apk_size = apk_size;
        this.sdk_version = sdk_version;
        this.update_title = update_title;
        this.update_message = update_message;
        this.release_by = release_by;
        this.priority = priority;
        this.is_force = is_force;
        this.target_app = target_app;
        this.update_user = update_user;
        this.logo = logo;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    /**
     * Reads values in the exact order writeToParcel wrote them, because a Parcel carries no field
     * names. Reading app_name before package_name would swap them. Reading an int where a String
     * was written would misread every later value.
     */
    protected AppUpdateDetailsModel(Parcel in) {
        id = in.readInt();
        package_name = in.readString();
        app_name = in.readString();
        version_code = in.readInt();
        version_name = in.readString();
        update_status = in.readString();
        production_status = in.readString();
        apk_url = in.readString();
        apk_size = in.readString();
        sdk_version = in.readInt();
        update_title = in.readString();
        update_message = in.readString();
        release_by = in.readString();
        priority = in.readString();
        is_force = in.readInt();
        target_app = in.readString();
        update_user = in.readInt();
        logo = in.readString();
        created_at = in.readString();
        updated_at = in.readString();
    }

    /**
     * Android looks up this public static field by the name CREATOR when unparcelling, so it must
     * keep that name and stay static. createFromParcel delegates to the Parcel constructor.
     */
    public static final Creator<AppUpdateDetailsModel> CREATOR = new Creator<AppUpdateDetailsModel>() {
        @Override
        public AppUpdateDetailsModel createFromParcel(Parcel in) {
            return new AppUpdateDetailsModel(in);
        }

        @Override
        public AppUpdateDetailsModel[] newArray(int size) {
            return new AppUpdateDetailsModel[size];
        }
    };

    public int id() {
        return id;
    }

    /**
     * Returns this for chaining. Setters change only the in-memory object, so a Parcel written
     * earlier keeps the old values.
     */
    public AppUpdateDetailsModel setId(int id) {
        this.id = id;
        return this;
    }

    public String package_name() {
        return package_name;
    }

    public AppUpdateDetailsModel setPackage_name(String package_name) {
        this.package_name = package_name;
        return this;
    }

    public String app_name() {
        return app_name;
    }

    public AppUpdateDetailsModel setApp_name(String app_name) {
        this.app_name = app_name;
        return this;
    }

    public int version_code() {
        return version_code;
    }

    public AppUpdateDetailsModel setVersion_code(int version_code) {
        this.version_code = version_code;
        return this;
    }

    public String version_name() {
        return version_name;
    }

    public AppUpdateDetailsModel setVersion_name(String version_name) {
        this.version_name = version_name;
        return this;
    }

    public String update_status() {
        return update_status;
    }

    public AppUpdateDetailsModel setUpdate_status(String update_status) {
        this.update_status = update_status;
        return this;
    }

    public String production_status() {
        return production_status;
    }

    public AppUpdateDetailsModel setProduction_status(String production_status) {
        this.production_status = production_status;
        return this;
    }

    public String apk_url() {
        return apk_url;
    }

    public AppUpdateDetailsModel setApk_url(String apk_url) {
        this.apk_url = apk_url;
        return this;
    }

    public String apk_size() {
        return apk_size;
    }

    public AppUpdateDetailsModel setApk_size(String apk_size) {
        this.apk_size = apk_size;
        return this;
    }

    public int sdk_version() {
        return sdk_version;
    }

    public AppUpdateDetailsModel setSdk_version(int sdk_version) {
        this.sdk_version = sdk_version;
        return this;
    }

    public String update_title() {
        return update_title;
    }

    public AppUpdateDetailsModel setUpdate_title(String update_title) {
        this.update_title = update_title;
        return this;
    }

    public String update_message() {
        return update_message;
    }

    public AppUpdateDetailsModel setUpdate_message(String update_message) {
        this.update_message = update_message;
        return this;
    }

    public String release_by() {
        return release_by;
    }

    public AppUpdateDetailsModel setRelease_by(String release_by) {
        this.release_by = release_by;
        return this;
    }

    public String priority() {
        return priority;
    }

    public AppUpdateDetailsModel setPriority(String priority) {
        this.priority = priority;
        return this;
    }

    public int is_force() {
        return is_force;
    }

    public AppUpdateDetailsModel setIs_force(int is_force) {
        this.is_force = is_force;
        return this;
    }

    public String target_app() {
        return target_app;
    }

    public AppUpdateDetailsModel setTarget_app(String target_app) {
        this.target_app = target_app;
        return this;
    }

    public int update_user() {
        return update_user;
    }

    public AppUpdateDetailsModel setUpdate_user(int update_user) {
        this.update_user = update_user;
        return this;
    }

    public String logo() {
        return logo;
    }

    public AppUpdateDetailsModel setLogo(String logo) {
        this.logo = logo;
        return this;
    }

    public String created_at() {
        return created_at;
    }

    public AppUpdateDetailsModel setCreated_at(String created_at) {
        this.created_at = created_at;
        return this;
    }

    public String updated_at() {
        return updated_at;
    }

    public AppUpdateDetailsModel setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(package_name);
        dest.writeString(app_name);
        dest.writeInt(version_code);
        dest.writeString(version_name);
        dest.writeString(update_status);
        dest.writeString(production_status);
        dest.writeString(apk_url);
        dest.writeString(apk_size);
        dest.writeInt(sdk_version);
        dest.writeString(update_title);
        dest.writeString(update_message);
        dest.writeString(release_by);
        dest.writeString(priority);
        dest.writeInt(is_force);
        dest.writeString(target_app);
        dest.writeInt(update_user);
        dest.writeString(logo);
        dest.writeString(created_at);
        dest.writeString(updated_at);
    }
}
