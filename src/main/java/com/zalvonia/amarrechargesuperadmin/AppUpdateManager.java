/*
 * Checks the server for a newer build of this app, offers it in a dialog, downloads the APK
 * through the system DownloadManager and opens the package installer when the download finishes.
 * checkUpdate sends the request, and its callbacks move to the main thread so
 * processUpdateResponse can show the dialog. Tapping update calls downloadAndInstallApk. That
 * method enqueues the download, stores its id in downloadId, registers a completion receiver and
 * reports the install count to the server. The receiver compares each broadcast id with downloadId
 * and unregisters itself once the download reaches a final state.
 */
package com.zalvonia.amarrechargesuperadmin;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zalvonia.amarrechargesuperadmin.api.ApiManager;
import com.zalvonia.amarrechargesuperadmin.api.ApiRequest;
import com.zalvonia.amarrechargesuperadmin.app.PremiumDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The DownloadManager and PackageInfo.versionCode calls used here are deprecated, hence the
 * class-wide suppression.
 */
@SuppressWarnings("deprecation")
public class AppUpdateManager {

    private final Activity activity;
    private final ApiManager apiManager;
    private final PremiumDialog dialog;

    /**
     * Id of the most recently enqueued download; each new download overwrites it, and the receiver
     * ignores broadcasts carrying any other id.
     */
    private long downloadId;
    /**
     * Null when no download is being watched; safeUnregisterReceiver relies on that to skip
     * unregistering.
     */
    private BroadcastReceiver downloadReceiver;

    public AppUpdateManager(Activity activity) {
        this.activity = activity;
        this.apiManager = new ApiManager(activity);
        this.dialog = new PremiumDialog(activity);
    }

    // --------------------------------------------------
    // CHECK UPDATE
    // --------------------------------------------------
    public void checkUpdate() {

        Map<String, String> params = new HashMap<>();
        // Tells the server which app's update record to return.
        params.put("target_app", "Super Admin App");

        apiManager.createUser("check_app_update", params, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // Both results are posted to the main looper, so the dialog and toasts run on the
                // UI thread whatever thread the callback arrives on.
                new Handler(Looper.getMainLooper()).post(() -> processUpdateResponse(response));
            }

            @Override
            public void onError(String error) {
                new Handler(Looper.getMainLooper()).post(() ->
                        Toast.makeText(activity, "Update check failed: " + error, Toast.LENGTH_SHORT).show()
                );
            }
        });
    }

    // --------------------------------------------------
    // PROCESS RESPONSE
    // --------------------------------------------------
    private void processUpdateResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);

            // Any status other than 1, including a missing status field, ends here silently with
            // no dialog.
            if (json.optInt("status", 0) != 1) return;

            // getJSONObject throws if "data" is missing; the catch below swallows it, so a
            // malformed reply shows nothing.
            JSONObject data = json.getJSONObject("data");

            // Missing numeric fields default to 0; a version_code of 0 can never exceed the
            // installed code, so such a reply is dropped below.
            int appUpdateId = data.optInt("id", 0);
            int serverVersionCode = data.optInt("version_code", 0);
            int isForce = data.optInt("is_force", 0);
            String apkUrl = data.optString("apk_url", "");
            String remotePackage = data.optString("package_name", "");
            // Missing strings default to empty, except the title, which falls back to a generic
            // heading.
            String updateTitle = data.optString("update_title", "New Update Available");
            String updateMessage = data.optString("update_message", "");
            String updateVersionName = data.optString("version_name", "");
            String updateApkSize = data.optString("apk_size", "");
            int updateSdkVersion = data.optInt("sdk_version", 0);

            int currentVersionCode = getCurrentVersionCode();

            // Example: installed code 12 and server code 12 stops here; only 13 or higher goes on
            // to the dialog.
            if (serverVersionCode <= currentVersionCode) return;
            if (apkUrl.isEmpty()) return;
            // The package comparison ignores case; a reply naming a different package stops here.
            if (!getPackageName().equalsIgnoreCase(remotePackage)) return;

            dialog.showUpdateDialog(
                    updateTitle,
                    updateMessage,
                    isForce,
                    updateSdkVersion,
                    updateApkSize,
                    serverVersionCode,
                    updateVersionName,
                    new PremiumDialog.UpdateDialogListener() {
                        @Override
                        public void onUpdateClick() {
                            // apkUrl and appUpdateId are captured from this response, so the
                            // download uses the same record the dialog described.
                            downloadAndInstallApk(apkUrl, appUpdateId);
                        }

                        @Override
                        public void onLaterClick() {
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // --------------------------------------------------
    // VERSION HELPERS
    // --------------------------------------------------
    @SuppressWarnings("Deprecated")
    private int getCurrentVersionCode() {
        // If the lookup fails, the installed code is taken as 1, so any server code of 2 or more
        // is offered.
        try {
            return activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0)
                    .versionCode;
        } catch (Exception e) {
            return 1;
        }
    }

    @SuppressWarnings("Deprecated")
    private String getPackageName() {
        // Returns an empty string on failure, which then fails the match against a non-empty
        // remote package.
        try {
            return activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0)
                    .packageName;
        } catch (Exception e) {
            return "";
        }
    }

    // --------------------------------------------------
    // DOWNLOAD APK
    // --------------------------------------------------
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void downloadAndInstallApk(String apkUrl, int appUpdateId) {
        try {
            // A fixed name in the app's external cache dir means every download targets the same
            // path. Any old copy is deleted first so the receiver installs this download and not
            // an earlier file.
            File apkFile = new File(activity.getExternalCacheDir(), "new_update_app.apk");

            if (apkFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                apkFile.delete();
            }

            DownloadManager.Request request =
                    new DownloadManager.Request(Uri.parse(apkUrl));

            request.setTitle("App Update");
            request.setDescription("Downloading update...");
            // The destination is given as a file Uri; installApk later turns the same File into a
            // content Uri for the installer.
            request.setDestinationUri(Uri.fromFile(apkFile));
            // The system notification stays visible while downloading and after completion.
            request.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setAllowedOverMetered(true);
            request.setAllowedOverRoaming(true);

            DownloadManager manager =
                    (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

            // The id is stored before the receiver is registered, so the receiver's first
            // comparison already sees the new id.
            downloadId = manager.enqueue(request);

            registerDownloadReceiver(apkFile);
            // The server count is sent as soon as the download is queued, not after installation.
            countUpdateUser(appUpdateId);

        } catch (Exception e) {
            // Any failure before registration, such as a malformed URL, only shows a toast and
            // leaves no new receiver registered.
            e.printStackTrace();
            Toast.makeText(activity, "Download failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // --------------------------------------------------
    // SERVER COUNTER
    // --------------------------------------------------
    private void countUpdateUser(int appUpdateId) {
        Map<String, String> params = new HashMap<>();
        params.put("app_update_id", String.valueOf(appUpdateId));
        // Both callbacks are empty, so a failed count is neither retried nor reported.
        apiManager.createUser("update_user_count", params, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onError(String error) {
            }
        });

    }

    // --------------------------------------------------
    // DOWNLOAD COMPLETE
    // --------------------------------------------------
    private void registerDownloadReceiver(File apkFile) {
        // A second update tap replaces the receiver, so the first one is unregistered first.
        safeUnregisterReceiver();

        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Completion broadcasts for any other download are ignored; a missing id extra
                // reads as -1.
                long receivedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (receivedId != downloadId) return;

                // The broadcast alone is not taken as success; the status is queried so a failed
                // download never reaches the installer.
                int downloadStatus = getDownloadStatus(downloadId);
                // A non-final status keeps the receiver registered so it can handle a later
                // broadcast.
                if (downloadStatus == DownloadManager.STATUS_PENDING
                        || downloadStatus == DownloadManager.STATUS_RUNNING
                        || downloadStatus == DownloadManager.STATUS_PAUSED) {
                    return;
                }

                // Reached for every final state, and also for -1 from a failed query, so the
                // receiver is dropped in all of them; only success goes on to install.
                safeUnregisterReceiver();
                if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                    installApk(apkFile);
                }
            }
        };

        // ContextCompat picks the registerReceiver form with export flags where the platform
        // requires one; exported lets the system download service, a separate process, deliver the
        // broadcast.
        ContextCompat.registerReceiver(
                activity,
                downloadReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                ContextCompat.RECEIVER_EXPORTED
        );
    }

    /**
     * Returns the COLUMN_STATUS value for the id, or -1 when the service, row or column is missing
     * or the query throws.
     */
    private int getDownloadStatus(long id) {
        try {
            DownloadManager manager =
                    (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            if (manager == null) return -1;
            // try-with-resources closes the cursor on every return path.
            try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id))) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    if (index >= 0) return cursor.getInt(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /** Also called when the activity is destroyed, so the receiver does not outlive it. */
    void safeUnregisterReceiver() {
        try {
            if (downloadReceiver != null) {
                // The field is cleared after unregistering, so a second call does nothing; if
                // unregistering throws, the exception is swallowed and the field stays set.
                activity.unregisterReceiver(downloadReceiver);
                downloadReceiver = null;
            }
        } catch (Exception ignored) {
        }
    }

    // --------------------------------------------------
    // INSTALL APK
    // --------------------------------------------------
    private void installApk(File apkFile) {
        // The file may be gone by the time the broadcast arrives, in which case nothing happens.
        if (!apkFile.exists()) return;

        // The authority is the package name plus ".provider"; it must match the FileProvider
        // authority the app declares, or getUriForFile throws.
        Uri apkUri = FileProvider.getUriForFile(
                activity,
                activity.getPackageName() + ".provider",
                apkFile);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // NEW_TASK lets the installer start in its own task, and the read grant lets it open the
        // content Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
