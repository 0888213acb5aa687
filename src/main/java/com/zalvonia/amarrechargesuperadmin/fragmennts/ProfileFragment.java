/*
 * Shows the signed-in super admin's profile and lets the user edit its fields and replace its
 * logo. onResume reads the admin and device log from AppSession and fills every view through
 * populateProfileData. The seven edit buttons open a PremiumDialog that feeds updateSession.
 * updateSession changes the admin object and views at once, then sends the edit to the server and
 * puts the old values back if the server refuses it. A picked image is scaled, shown,
 * Base64-encoded and uploaded, and the server's logo URL is then loaded and saved in
 * SharedPrefManager.
 */
package com.zalvonia.amarrechargesuperadmin.fragmennts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.google.android.material.card.MaterialCardView;
import com.zalvonia.amarrechargesuperadmin.R;
import com.zalvonia.amarrechargesuperadmin.api.ApiManager;
import com.zalvonia.amarrechargesuperadmin.api.ApiRequest;
import com.zalvonia.amarrechargesuperadmin.app.PremiumDialog;
import com.zalvonia.amarrechargesuperadmin.helpers.AppSession;
import com.zalvonia.amarrechargesuperadmin.helpers.DateTimeHelper;
import com.zalvonia.amarrechargesuperadmin.helpers.SharedPrefManager;
import com.zalvonia.amarrechargesuperadmin.models.SuperAdmin;
import com.zalvonia.amarrechargesuperadmin.models.SuperAdminDeviceLog;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProfileFragment extends Fragment {
    private SharedPrefManager sharedPrefManager;
    /**
     * Registered in a field initializer so the launcher exists before the fragment is created,
     * which AndroidX requires of registerForActivityResult. The callback decodes the picked image,
     * scales it, shows it at once and uploads it, and any decode failure shows the shared error
     * dialog.
     */
    ActivityResultLauncher<Intent> imagePickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A cancelled pick or a result without an Intent does nothing, leaving the current
                // logo as it is.
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    Uri imageUri = result.getData().getData();
                    try {
                        // ImageDecoder is only available from API 28, so older devices use the
                        // MediaStore loader instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            this.bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(requireContext().getContentResolver(), imageUri));
                        } else {
                            this.bitmap = MediaStore.Images.Media.getBitmap(requireContext().getContentResolver(), imageUri);
                        }
                        // The image is forced to 512x512 whatever its original ratio, so a
                        // 1024x768 photo is stretched to a square before it is shown or encoded.
                        this.bitmap = Bitmap.createScaledBitmap(this.bitmap, 512, 512, true);

                        // The preview changes before the server answers, and the upload path does
                        // not change it back.
                        this.imageviewLogo.setImageBitmap(this.bitmap);

                        // An empty encoding is treated like a decode failure and produces no
                        // request.
                        String base64Image = bitmapToBase64(this.bitmap);
                        if (base64Image != null && !base64Image.isEmpty()) {
                            uploadImageToServer(base64Image);
                        } else {
                            showErrorDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog();
                    }
                }
            }
    );
    private TextView businesssName, businesssOwnerName, businessPhone, businessEmail, businessDomain, businessSlogan, textBusinessName, textEmail, userId;
    private TextView tvMyBalance, appChargeText, appChargePrice, tvIP_Address, tvLastLogin, tvLoginCount, tvCreatedAt;
    private ImageView phoneVerified, emailVerified, imageviewLogo;
    private MaterialCardView cardCameraIcon;
    private PremiumDialog dialog;
    private ApiManager apiManager;
    /**
     * Read from AppSession on every resume, and changed in place by updateSession so the session's
     * admin reflects local edits.
     */
    private SuperAdmin admin;
    private SuperAdminDeviceLog superAdminDeviceLog;
    /**
     * Holds the last picked image after scaling, replaced on each pick.
     */
    private Bitmap bitmap;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        // Initialize views
        userId = view.findViewById(R.id.userId);
        textBusinessName = view.findViewById(R.id.textBusinessName);
        textEmail = view.findViewById(R.id.textEmail);
        businesssName = view.findViewById(R.id.businesssName);
        businessPhone = view.findViewById(R.id.businessPhone);
        businessEmail = view.findViewById(R.id.businessEmail);
        businessDomain = view.findViewById(R.id.businessDomain);
        businesssOwnerName = view.findViewById(R.id.businesssOwnerName);
        businessSlogan = view.findViewById(R.id.businessSlogan);
        tvMyBalance = view.findViewById(R.id.tvMyBalance);
        phoneVerified = view.findViewById(R.id.phoneVerified);
        emailVerified = view.findViewById(R.id.emailVerified);
        tvIP_Address = view.findViewById(R.id.tvIP_Address);
        tvLastLogin = view.findViewById(R.id.tvLastLogin);
        tvCreatedAt = view.findViewById(R.id.tvCreatedAt);
        tvLoginCount = view.findViewById(R.id.tvLoginCount);
        appChargeText = view.findViewById(R.id.appChargeText);
        appChargePrice = view.findViewById(R.id.appChargePrice);
        imageviewLogo = view.findViewById(R.id.imageviewLogo);
        cardCameraIcon = view.findViewById(R.id.cardCameraIcon);
        // The dialog, API client and preference manager are created here because later callbacks
        // and onResume rely on them without checking for null.
        dialog = new PremiumDialog(requireContext());
        apiManager = new ApiManager(requireContext());
        sharedPrefManager = SharedPrefManager.getInstance(requireContext());
        // The field name is both the dialog label and the switch key in updateSession, and it is
        // also sent to the server as "field", so each label must match a case there exactly.
        setupEditListener(view.findViewById(R.id.businesssNameEdit), businesssName, "Business Name");
        setupEditListener(view.findViewById(R.id.businesssOwnerNameEdit), businesssOwnerName, "Business Owner Name");
        setupEditListener(view.findViewById(R.id.businessPhoneEdit), businessPhone, "Phone Number");
        setupEditListener(view.findViewById(R.id.businessEmailEdit), businessEmail, "Email");
        setupEditListener(view.findViewById(R.id.businessSloganEdit), businessSlogan, "Business Slogan");
        setupEditListener(view.findViewById(R.id.addMainBalance), tvMyBalance, "Account Main Balance");
        setupEditListener(view.findViewById(R.id.appChargeEdit), appChargeText, "Application Charge Status");
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on each resume so changes made elsewhere appear when the user returns, and with
        // no admin the views keep their layout defaults.
        admin = AppSession.getInstance().getSuperAdmin();
        superAdminDeviceLog = AppSession.getInstance().superAdminDeviceLog();

        if (admin != null) {
            populateProfileData();
        }


        // Set on each resume, so each call replaces the previous listener rather than adding
        // another.
        cardCameraIcon.setOnClickListener((view) -> {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            imagePickerLauncher.launch(intent);
        });


    }

    /**
     * JPEG at quality 70 keeps the upload small, and Base64.DEFAULT wraps the output with line
     * breaks, which the server receives inside the "logo_image" value.
     */
    private String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream); // 70% quality
        byte[] imageBytes = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    private void showErrorDialog() {
        // Only the "Okay" button is given, with an empty handler, so the dialog just closes.
        dialog.showDialog("Image Error", "Image upload failed", requireContext().getDrawable(R.drawable.logo), "Okay", v -> {
                },
                null, null, null, null);
    }

    private void setupEditListener(View editButton, TextView targetTextView, String fieldName) {
        editButton.setOnClickListener(v -> {
            openEditDialog(targetTextView, fieldName);
        });
    }

    /**
     * The dialog starts from the view's current text, so the slogan editor shows the three slogans
     * joined by spaces and the charge editor shows "Active" or "Inactive". Cancel leaves
     * everything unchanged.
     */
    private void openEditDialog(TextView targetTextView, String fieldName) {
        dialog.showDataEditDialog(targetTextView.getText().toString(), fieldName, new PremiumDialog.SaveDialogListener() {
            @Override
            public void onSaveClick(String newValue) {
                // The view is set before updateSession runs, so cases that reject or transform the
                // input must reset it themselves, as the balance case does.
                targetTextView.setText(newValue);
                updateSession(fieldName, newValue);
            }

            @Override
            public void onCancelClick() {
            }
        });
    }

    private void updateSession(String field, String value) {
        // Without a session admin, an edit only changes the view and nothing is sent.
        if (admin == null) return;

        // The switch below changes the admin before the server answers; this puts the old values
        // back and shows them again if the server does not store the new one.
        String oldBusinessName = admin.businessName(), oldName = admin.name(), oldPhone = admin.phone(),
                oldEmail = admin.email(), oldSlogan = admin.firstSlogan(), oldSecondSlogan = admin.secondSlogan(),
                oldThirdSlogan = admin.thirdSlogan();
        double oldBalance = admin.balance();
        int oldChargeStatus = admin.app_charge_status();
        // Captures every editable field, not just the one edited, so one restore works for all
        // cases and also redraws the screen.
        Runnable restore = () -> {
            admin.setBusinessName(oldBusinessName).setName(oldName).setPhone(oldPhone).setEmail(oldEmail)
                    .setFirstSlogan(oldSlogan).setSecondSlogan(oldSecondSlogan).setThirdSlogan(oldThirdSlogan)
                    .setBalance(oldBalance).setApp_charge_status(oldChargeStatus);
            populateProfileData();
        };

        // Update local SuperAdmin object based on the field
        switch (field) {
            case "Business Name":
                admin.setBusinessName(value);
                // The business name appears in both the header and the detail row, so both are
                // set.
                textBusinessName.setText(value);
                businesssName.setText(value);
                break;


            case "Business Owner Name":
                admin.setName(value);

                businesssOwnerName.setText(value);
                break;

            case "Phone Number":
                admin.setPhone(value);
                businessPhone.setText(value);
                break;

            case "Email":
                admin.setEmail(value);
                // The email is likewise shown in two places.
                businessEmail.setText(value);
                textEmail.setText(value);
                break;
            case "Business Slogan":
                // The dialog holds the three slogans joined as shown, so the edited text replaces all three.
                admin.setFirstSlogan(value).setSecondSlogan("").setThirdSlogan("");
                businessSlogan.setText(value);
                break;
            // The entered amount is added to the current balance
            case "Account Main Balance":
                // Non-numeric input is refused here, before any request is made; the balance view,
                // which already shows the entered text, gets the balance back.
                double addedAmount;
                try {
                    addedAmount = Double.parseDouble(value);
                } catch (NumberFormatException e) {
                    tvMyBalance.setText(String.valueOf(admin.balance()));
                    Toast.makeText(getContext(), "Enter a valid amount", Toast.LENGTH_SHORT).show();
                    return;
                }
                // For example, a balance of 100.0 and an entry of "50" give 150.0 locally, while
                // the server is sent "50", the added amount, not the new total.
                double newBalance = admin.balance() + addedAmount;
                admin.setBalance(newBalance);
                tvMyBalance.setText(String.valueOf(newBalance));
                break;


            case "Application Charge Status":
                // Assume value is either "Active" or "Inactive" from the dialog
                int status = value.equalsIgnoreCase("Active") ? 1 : 0;
                admin.setApp_charge_status(status);
                appChargeText.setText(value);
                appChargeText.setTextColor(getResources().getColor(status == 1 ? R.color.status_verified : R.color.red));
                appChargePrice.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
                if (status == 1) {
                    // The fee is only written when the charge becomes active, since the price view
                    // is hidden otherwise.
                    appChargePrice.setText(admin.app_charge_fee() + " BDT");
                }
                break;
        }

        // Shown after the local change so the user waits on the server's answer, and each callback
        // below hides it.
        dialog.showProgressDialog("Please wait", false);

        // for the server
        Map<String, String> params = new HashMap<>();
        // The session token identifies the admin, and field and value are sent exactly as the
        // dialog produced them.
        params.put("token", sharedPrefManager.getToken());
        params.put("field", field);
        params.put("value", value);

        apiManager.connect_to_server("update_super_admin_profile", params, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {

                // Callbacks can arrive after the fragment has left its activity, and restore and
                // the toasts need a context, so a detached fragment ignores the reply.
                if (!isAdded()) return;
                dialog.hideProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A status other than 1 puts the old values back and shows the server's message.
                    if (jsonObject.optInt("status", 0) == 1) {
                        dialog.showSuccessDialog("Profile Updated", jsonObject.optString("message"), null,
                                () -> {
                                });
                    } else {
                        restore.run();
                        Toast.makeText(getContext(), jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON is handled like a refusal and puts the old
                    // values back.
                    restore.run();
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onError(String errorMessage) {
                // A transport error hides the progress and shows the message, and the local change
                // stays on screen.
                if (!isAdded()) return;
                dialog.hideProgressDialog();
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Sends the encoded logo with the session token. On status 1 the returned logo_url is loaded
     * into the view and, in the success dialog's callback, stored in SharedPrefManager.
     */
    private void uploadImageToServer(String base64Image) {
        Map<String, String> params = new HashMap<>();
        params.put("logo_image", base64Image);
        params.put("token", sharedPrefManager.getToken());
        dialog.showProgressDialog("Please wait", false);


        apiManager.connect_to_server("upload_super_admin_profile_image", params, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                if (!isAdded()) return;
                dialog.hideProgressDialog();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // "data" is read before the status check, so a reply without it goes to the
                    // catch block and shows the parse error instead of a status result.
                    JSONObject data = jsonObject.getJSONObject("data");
                    // A status other than 1 hides the progress and does nothing else, leaving the
                    // locally picked image on screen.
                    if (jsonObject.optInt("status", 0) == 1) {
                        Picasso.get().load(data.optString("logo_url")).into(imageviewLogo);
                        dialog.showSuccessDialog("Profile Updated", jsonObject.optString("message"), null,
                                () -> {
                                    sharedPrefManager.setSuperAdminAppLogo(data.optString("logo_url"));
                                });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }


            @Override
            public void onError(String errorMessage) {
                if (!isAdded()) return;
                dialog.hideProgressDialog();
                Toast.makeText(getContext(), "Upload failed: " + errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Overwrites every profile view from the current admin, which makes it usable both for first
     * display and for undoing a refused edit. It needs the fragment attached, since it reads
     * resources.
     */
    private void populateProfileData() {
        // Data is pulled from the SuperAdmin object in AppSession
        textBusinessName.setText(admin.businessName());
        textEmail.setText(admin.email());
        businesssName.setText(admin.businessName());
        businessPhone.setText(admin.phone());
        businessEmail.setText(admin.email());
        userId.setText(admin.userId());
        businessDomain.setText(admin.domainName());
        businesssOwnerName.setText(admin.name());
        tvMyBalance.setText(String.valueOf(admin.balance()));
        // Combine slogans
        String slogan = admin.firstSlogan() + " " + admin.secondSlogan() + " " + admin.thirdSlogan();
        businessSlogan.setText(slogan);

        // Verification Status
        phoneVerified.setVisibility(admin.is_phone_verified() == 1 ? View.VISIBLE : View.GONE);
        emailVerified.setVisibility(admin.is_email_verified() == 1 ? View.VISIBLE : View.GONE);

        // App Charge
        if (admin.app_charge_status() == 1) {
            appChargeText.setText("Active");
            appChargeText.setTextColor(getResources().getColor(R.color.status_verified));
            appChargePrice.setVisibility(View.VISIBLE);
            appChargePrice.setText(admin.app_charge_fee() + " BDT");
        } else {
            appChargeText.setText("Inactive");
            appChargeText.setTextColor(getResources().getColor(R.color.red));
            appChargePrice.setVisibility(View.GONE);
        }
        // Also reads the device log, so it relies on AppSession supplying one whenever an admin is
        // present. A maker M, model X and OS 13 give "M ( X ) - 13".
        String deviceInfo = superAdminDeviceLog.manufacturer() + " ( " + superAdminDeviceLog.model() + " ) - " + superAdminDeviceLog.os_version();


        // Account Tracking Details -
        // Format dates for user consumption
        tvCreatedAt.setText("Joined " + DateTimeHelper.getTimeAgo(admin.createdAt()));
        tvLastLogin.setText(DateTimeHelper.getTimeAgo(admin.lastLogin()));
        tvLastLogin.setTextColor(getResources().getColor(R.color.status_verified));
        // The IP and device lines share one view, separated by a blank line.
        tvIP_Address.setText("Device IP Address - " + admin.device_ip_address() + "\n\n" + "Device - " + deviceInfo);
        tvLoginCount.setText(String.valueOf(admin.login_count()));

        //Load the logo
        if (admin.logo() != null && !admin.logo().isEmpty()) {
            Picasso.get()
                    .load(admin.logo())
                    .placeholder(R.drawable.add_user)
                    .error(R.drawable.add_user)
                    .into(imageviewLogo);
        } else {
            imageviewLogo.setImageResource(R.drawable.add_user);
        }


    }


}
