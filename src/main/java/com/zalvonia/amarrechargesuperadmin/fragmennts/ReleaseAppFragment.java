/*
 * Lets the user pick an APK and a logo image, then uploads them with release details as a new
 * version of one target app. The APK picker copies the chosen document into the cache and reads
 * its package data through PackageManager. It rejects any file whose package name differs from the
 * one passed in the fragment arguments. The two picker callbacks fill the apkInfoModel and
 * logoBitmap fields, which stay in place until Send is pressed. The Send handler then checks the
 * title and message, and uploadApp checks both fields before sending everything to the
 * upload_new_apk_file endpoint.
 */
package com.zalvonia.amarrechargesuperadmin.fragmennts;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.zalvonia.amarrechargesuperadmin.R;
import com.zalvonia.amarrechargesuperadmin.api.ApiManager;
import com.zalvonia.amarrechargesuperadmin.api.ApiRequest;
import com.zalvonia.amarrechargesuperadmin.app.PremiumDialog;
import com.zalvonia.amarrechargesuperadmin.helpers.SharedPrefManager;
import com.zalvonia.amarrechargesuperadmin.models.ApkInfoModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReleaseAppFragment extends Fragment {
    /**
     * Package name that every chosen APK must match, taken from the arguments; with no arguments
     * it stays null, and the equals check in the APK picker then fails for every file.
     */
    private String APP_PACKAGE_NAME;

    private MaterialCardView btnUploadNewApk, btnSendforUpdate, btnCancel, btnUploadAppLogo;
    private LinearLayout inputLayout;
    private ImageView uploadLogoImageView;

    private CheckBox checkForceUpdate;
    private TextInputEditText etApkPath, etPackageName, etVersionCode, etVersionName, etApkSize, etTargetSDKVersion, etUpdateTitle, etUpdateMessage;

    private ActivityResultLauncher<Intent> apkPicker;
    private ActivityResultLauncher<Intent> logoPicker;

    /**
     * Set by the APK picker callback and read by uploadApp; null until a matching APK is chosen,
     * and reset to null when a chosen APK is rejected.
     */
    private ApkInfoModel apkInfoModel;
    /**
     * Set by the logo picker callback; uploadApp refuses to send while it is null.
     */
    private Bitmap logoBitmap;

    private PremiumDialog dialog;
    private ApiManager apiManager;
    /**
     * Label sent as targetApp, chosen by the same argument key that supplies APP_PACKAGE_NAME.
     */
    private String TARGET_APP;
    private SharedPrefManager sharedPrefManager;


    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {

        View view =
                inflater.inflate(
                        R.layout.fragment_release_app,
                        container,
                        false
                );

        dialog = new PremiumDialog(getContext());
        apiManager = new ApiManager(getContext());
        sharedPrefManager = SharedPrefManager.getInstance(getContext());

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Keys are checked in a fixed order and the first non-null one wins; when none of the
            // first three is present, Super_Admin_App is read, and its value may itself be null.
            if (bundle.getString("Admin_App") != null) {
                APP_PACKAGE_NAME = bundle.getString("Admin_App");
                TARGET_APP = "Admin App";
            } else if (bundle.getString("User_App") != null) {
                APP_PACKAGE_NAME = bundle.getString("User_App");
                TARGET_APP = "User App";
            } else if (bundle.getString("Automation_Bot_App") != null) {
                APP_PACKAGE_NAME = bundle.getString("Automation_Bot_App");
                TARGET_APP = "Automation Bot App";
            } else {
                APP_PACKAGE_NAME = bundle.getString("Super_Admin_App");
                TARGET_APP = "Super Admin App";
            }
        }


        // initViews must run first because the listeners and picker callbacks use the views it
        // finds; both launchers are registered here, during view creation, which is before the
        // fragment starts, as the Activity Result API requires.
        initViews(view);
        initApkPicker();
        setListeners();
        initLogoPicker();


        return view;
    }

    private void initViews(View view) {

        btnUploadNewApk = view.findViewById(R.id.uploadNewApk);
        btnSendforUpdate = view.findViewById(R.id.btnSendforUpdate);
        btnCancel = view.findViewById(R.id.btnCancel);
        btnUploadAppLogo = view.findViewById(R.id.btnUploadAppLogo);

        inputLayout = view.findViewById(R.id.inputLayout);
        uploadLogoImageView = view.findViewById(R.id.uploadLogoImageView);

        etApkPath = view.findViewById(R.id.etApkPath);
        etPackageName = view.findViewById(R.id.etPackageName);
        etVersionCode = view.findViewById(R.id.etVersionCode);
        etVersionName = view.findViewById(R.id.etVersionName);
        etApkSize = view.findViewById(R.id.etApkSize);
        etTargetSDKVersion = view.findViewById(R.id.etTargetSDKVersion);
        etUpdateTitle = view.findViewById(R.id.etUpdateTitle);
        etUpdateMessage = view.findViewById(R.id.etUpdateMessage);

        checkForceUpdate = view.findViewById(R.id.checkForceUpdate);
    }

    private void setListeners() {

        //Cancel Button
        btnCancel.setOnClickListener(v ->
                getParentFragmentManager().popBackStack());

        //Upload APK
        btnUploadNewApk.setOnClickListener(v -> browseApkFile());

        //Upload Logo
        btnUploadAppLogo.setOnClickListener(v -> uploadAppLogo());

        //Send for Update
        btnSendforUpdate.setOnClickListener(v -> {

            // The checkbox becomes 1 or 0, which uploadApp sends as a string.
            int forceUpdate = checkForceUpdate.isChecked() ? 1 : 0;

            String updateTitle;
            // A null Editable is treated as empty text, so the emptiness checks below also catch
            // it.
            if (etUpdateTitle.getText() != null) {
                updateTitle = etUpdateTitle.getText().toString().trim();
            } else {
                updateTitle = "";
            }

            String updateMessage;
            if (etUpdateMessage.getText() != null) {
                updateMessage = etUpdateMessage.getText().toString().trim();
            } else {
                updateMessage = "";
            }

            // Title is checked before message, so only the first missing field is reported; the
            // APK and logo checks are left to uploadApp.
            if (updateTitle.isEmpty()) {
                showDialog("App Upload Error", "Please write Update Title");
                return;
            }

            if (updateMessage.isEmpty()) {
                showDialog("App Upload Error", "Please write Update Message");
                return;
            }



            uploadApp(
                    TARGET_APP,
                    apkInfoModel,
                    updateTitle,
                    updateMessage,
                    forceUpdate
            );
        });
    }

    private void initLogoPicker() {
        logoPicker =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        result -> {

                            // A cancelled pick or an empty result leaves any earlier logo in
                            // place.
                            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                                Uri imageUri = result.getData().getData();

                                if (imageUri != null) {

                                    try {
                                        // Decodes the whole image; if this fails, the error is
                                        // only logged and logoBitmap keeps its earlier value, or
                                        // null if none was picked.
                                        logoBitmap = MediaStore.Images.Media.getBitmap(requireContext().getContentResolver(), imageUri);
                                        uploadLogoImageView.setImageBitmap(logoBitmap);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                }


                            }
                        }
                );
    }

    private void uploadAppLogo() {
        // ACTION_PICK with an image MIME type opens a gallery chooser; the result reaches the
        // callback registered in initLogoPicker.
        Intent pickLogo = new Intent(Intent.ACTION_PICK);
        pickLogo.setType("image/*");
        logoPicker.launch(pickLogo);
    }

    private void initApkPicker() {

        apkPicker =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        result -> {

                            if (result.getResultCode() != Activity.RESULT_OK ||
                                    result.getData() == null) return;

                            Uri uri = result.getData().getData();

                            if (uri == null) return;

                            // A null result means the copy or the package parse failed inside
                            // readApkFile.
                            apkInfoModel = readApkFile(uri);

                            if (apkInfoModel == null) {
                                showDialog("APK Error",
                                        "Invalid APK Selected");

                                // Hides the form and shows the upload button again so the user can
                                // pick another file.
                                inputLayout.setVisibility(View.GONE);
                                btnUploadNewApk.setVisibility(View.VISIBLE);
                                return;
                            }

                            // Exact, case-sensitive match: Found com.example.user against Required
                            // com.example.admin is rejected.
                            if (!apkInfoModel.packageName.equals(APP_PACKAGE_NAME)) {

                                showDialog(
                                        "APK Package Error",
                                        "Invalid APK Package Name\n\n" +
                                                "Found: " + apkInfoModel.packageName + "\n" +
                                                "Required: " + APP_PACKAGE_NAME
                                );

                                // Cleared so a later Send reports "APK file missing" instead of
                                // uploading the rejected file.
                                apkInfoModel = null;
                                inputLayout.setVisibility(View.GONE);
                                btnUploadNewApk.setVisibility(View.VISIBLE);
                                return;
                            }

                            // These fields only display the archive's values; uploadApp builds its
                            // request from apkInfoModel, so editing them does not change what is
                            // sent.
                            inputLayout.setVisibility(View.VISIBLE);
                            btnUploadNewApk.setVisibility(View.GONE);

                            etApkPath.setText(
                                    apkInfoModel.apkFile.getAbsolutePath()
                            );

                            etPackageName.setText(
                                    apkInfoModel.packageName
                            );

                            etVersionCode.setText(
                                    String.valueOf(apkInfoModel.versionCode)
                            );

                            etVersionName.setText(
                                    apkInfoModel.versionName
                            );

                            etApkSize.setText(
                                    apkInfoModel.apkSize
                            );

                            etTargetSDKVersion.setText(String.valueOf(apkInfoModel.targetSdk));
                        }
                );
    }

    private void browseApkFile() {

        // ACTION_OPEN_DOCUMENT with the APK MIME type and CATEGORY_OPENABLE offers only APK
        // documents that can be opened as streams; the URI goes to the apkPicker callback.
        Intent intent =
                new Intent(Intent.ACTION_OPEN_DOCUMENT);

        intent.setType(
                "application/vnd.android.package-archive"
        );

        intent.addCategory(
                Intent.CATEGORY_OPENABLE
        );

        apkPicker.launch(intent);
    }

    private ApkInfoModel readApkFile(Uri uri) {

        try {

            // getPackageArchiveInfo needs a file path, so the content URI is first copied to a
            // real file in the cache.
            File apkFile = copyUriToCache(uri);

            PackageManager pm =
                    requireContext().getPackageManager();

            // Flags 0 ask for the basic package fields only; the result is null when the file
            // cannot be parsed as a package.
            PackageInfo info =
                    pm.getPackageArchiveInfo(
                            apkFile.getAbsolutePath(),
                            0
                    );

            if (info == null) return null;

            int versionCode;

            // getLongVersionCode exists only from API 28; the cast to int keeps just the low 32
            // bits of the long value.
            if (Build.VERSION.SDK_INT >=
                    Build.VERSION_CODES.P) {

                versionCode =
                        (int) info.getLongVersionCode();

            } else {

                versionCode =
                        info.versionCode;
            }

            long size = apkFile.length();

            int targetSdk = 0;
            // When applicationInfo is absent, targetSdk is reported as 0.
            if (info.applicationInfo != null) {
                targetSdk = info.applicationInfo.targetSdkVersion;
            }

            // Bytes become MiB with two decimals: 5,242,880 / 1,048,576 gives "5.00 MB", and
            // 3,000,000 bytes give "2.86 MB".
            String apkSize =
                    String.format(
                            "%.2f MB",
                            size / (1024.0 * 1024.0)
                    );

            return new ApkInfoModel(
                    apkFile,
                    info.packageName,
                    versionCode,
                    info.versionName,
                    apkSize,
                    targetSdk
            );

        } catch (Exception e) {

            // Any failure, including a failed copy, is logged and returned as null, which the
            // picker shows as "Invalid APK Selected".
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Each call writes a new file in the cache directory, named with the current time in
     * milliseconds, after deleting the copies that earlier picks left there.
     */
    private File copyUriToCache(Uri uri)
            throws Exception {

        // Only cache files whose names start with upload_app_ are matched, so other cache contents
        // are left alone.
        for (File old : requireContext().getCacheDir().listFiles((dir, name) -> name.startsWith("upload_app_"))) {
            old.delete();
        }

        InputStream inputStream =
                requireContext()
                        .getContentResolver()
                        .openInputStream(uri);

        File file =
                new File(
                        requireContext().getCacheDir(),
                        "upload_app_" + System.currentTimeMillis() + ".apk"
                );

        FileOutputStream outputStream =
                new FileOutputStream(file);

        byte[] buffer = new byte[4096];

        int length;

        // Copies in 4096-byte chunks until read returns -1, writing only the bytes each read
        // actually filled.
        while ((length = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }

        inputStream.close();
        outputStream.close();

        return file;
    }

    private String bitmapToBase64(Bitmap bitmap) {

        ByteArrayOutputStream baos =
                new ByteArrayOutputStream();

        // PNG is lossless, so the quality value of 100 has no effect; Base64.DEFAULT breaks the
        // encoded text into lines.
        bitmap.compress(
                Bitmap.CompressFormat.PNG,
                100,
                baos
        );

        byte[] bytes =
                baos.toByteArray();

        return Base64.encodeToString(
                bytes,
                Base64.DEFAULT
        );
    }

    private void showDialog(String title, String message) {
        // One Okay button with an empty listener; the remaining button slots are passed as null.
        dialog.showDialog(title, message, getResources().getDrawable(R.drawable.logo), "Okay", v -> {

                }, null, null, null,
                null);
    }

    public void uploadApp(String targetApp, ApkInfoModel apkInfoModel, String updateTitle, String updateMessage, int forceUpdate) {
        // Both guards run before any encoding or network work, so a missing APK is reported before
        // a missing logo.
        if (apkInfoModel == null || apkInfoModel.apkFile() == null) {
            showDialog("Upload Error", "APK file missing");
            return;
        }

        if (logoBitmap == null) {
            showDialog("Logo Error", "Please select logo first");
            return;
        }

        // The logo is encoded at send time from whichever bitmap was picked last.
        String logo = bitmapToBase64(logoBitmap);

        Map<String, String> params = new HashMap<>();
        // Every value is sent as a string; the token comes from SharedPrefManager and release_by
        // is fixed.
        params.put("token", sharedPrefManager.getToken());
        params.put("targetApp", targetApp.trim());
        params.put("packageName", apkInfoModel.packageName);
        params.put("versionCode", String.valueOf(apkInfoModel.versionCode));
        params.put("versionName", apkInfoModel.versionName);
        params.put("updateTitle", updateTitle.trim());
        params.put("updateMessage", updateMessage.trim());
        params.put("forceUpdate", String.valueOf(forceUpdate));
        params.put("base64AppLogo", logo);
        params.put("release_by", "Super Admin");
        params.put("apk_size", apkInfoModel.apkSize);
        params.put("targetSdk", String.valueOf(apkInfoModel.targetSdk));

        // The progress dialog stays up until one of the two callbacks hides it.
        dialog.showProgressDialog("Please wait", false);

        // The APK travels as a separate file argument to upload_apk, not inside the parameter map.
        apiManager.upload_apk("upload_new_apk_file", params, apkInfoModel.apkFile(), new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // A response arriving after the fragment left its activity is dropped, because
                // getResources and getParentFragmentManager below need an attached fragment.
                if (!isAdded()) return;
                dialog.hideProgressDialog();

                try {
                    JSONObject object = new JSONObject(response);
                    // optInt defaults to 0, so a missing or non-numeric status counts as failure;
                    // an absent message becomes an empty string.
                    int status = object.optInt("status", 0);
                    String message = object.optString("message");

                    if (status == 1) {
                        dialog.showDialog("APK Upload Success", message, getResources().getDrawable(R.drawable.logo), "Okay", v -> {
                            // Pressing Okay after a successful upload returns to the previous
                            // screen.
                            getParentFragmentManager().popBackStack();
                        }, null, null, null, null);
                    } else {
                        showDialog("APK Upload Error", message);
                    }

                } catch (Exception e) {
                    // A response that is not valid JSON shows the parser's message.
                    showDialog("APK Upload Error", e.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                if (!isAdded()) return;
                dialog.hideProgressDialog();
                showDialog("APK Upload Error", error);
            }
        });
    }


}
