/*
 * Lets an admin edit one existing ad, which is a banner, pop-up (shown as "Interstitial") or
 * slider ad, and send the changes to the server. onCreateView runs a fixed sequence: it finds the
 * views, reads the ad's stored values from the fragment arguments, which also set TARGET_ADS, then
 * relabels the screen, fills the dropdowns and copies the values into the form. TARGET_ADS is read
 * by almost every method to decide which of the three preview frames, image views and button
 * previews to use. On submit, checkValidation builds database-format dates and checks the fields,
 * then submitUpdateAdsToNetwork posts everything, plus the current bitmap if there is one, and
 * shows the server's answer in a dialog.
 */
package com.zalvonia.amarrechargesuperadmin.fragmennts;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.zalvonia.amarrechargesuperadmin.R;
import com.zalvonia.amarrechargesuperadmin.api.ApiManager;
import com.zalvonia.amarrechargesuperadmin.api.ApiRequest;
import com.zalvonia.amarrechargesuperadmin.app.PremiumDialog;
import com.zalvonia.amarrechargesuperadmin.helpers.DateTimeHelper;
import com.zalvonia.amarrechargesuperadmin.helpers.SharedPrefManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class UpdateAdsFragment extends Fragment {

    /**
     * Request code for the gallery pick; onActivityResult only acts on results carrying this code.
     */
    private static final int IMAGE_PICK_REQUEST = 100;
    private ImageView bannerAdsImageViewUpdate, popUpAdsImageView, sliderAdsImageView;
    private TextInputEditText etAdsTitle, etRedirectUrl, etButtonText, etStartDate, etEndDate;
    private AutoCompleteTextView dropdownPriority, dropdownStatus;
    private MaterialCardView bannerAdsFrameUpdate, btnUpdateAds, popUpAdsFrame, sliderAdsFrame, btnUpdateImageCard;
    private TextView adsPreviewText, imageSizeGuideText, uploadImageText, adsDetailsText, createNewAdsCardText, bannerAdsButtonTextPreview,
            popUpAdsButtonTextPreview, sliderAdsButtonTextPreview;

    /**
     * Set from a gallery pick; imageBitmap holds the decoded image that is actually uploaded.
     */
    private Uri imageUri;
    /**
     * Filled either by the Picasso load of the existing image or by a gallery pick, whichever
     * finishes last. While it is non-null it is sent with the update, so the existing image is
     * re-uploaded even when no new one was picked.
     */
    private Bitmap imageBitmap;
    private ApiManager apiManager;
    private PremiumDialog dialog;
    private SharedPrefManager sharedPrefManager;
    /**
     * One of "banner", "popup" or "slider", set in readBundleData and read by every per-type
     * branch in this class.
     */
    private String TARGET_ADS;
    private Bundle bundle;
    /**
     * The ad's stored values as passed in the arguments; updateUI copies them into the form, and
     * ads_id identifies the ad in the update request.
     */
    private String image_url, ads_id, ads_title, redirect_url, button_text, start_date, end_date, priority, status;
    /**
     * Held in a field because Picasso keeps only a weak reference to a Target, so a target held
     * only in a local variable could be collected before the image arrives.
     */
    private Target picassoTarget;

    public UpdateAdsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update_ads, container, false);

        // Initialize utilities
        apiManager = new ApiManager(getContext());
        sharedPrefManager = SharedPrefManager.getInstance(getContext());
        dialog = new PremiumDialog(getContext());

        // Kept so readBundleData can read it after the views exist.
        bundle = getArguments();

        // The calls below depend on this order: initView must run first because readBundleData
        // changes frame visibility, and readBundleData must run before the rest because it sets
        // TARGET_ADS and the values they use.
        initView(view);
        readBundleData();
        updateOpenFragmentUI();
        dropDownSetUp();
        updateUI();

        return view;
    }

    /**
     * Relabels the shared layout for the chosen ad type, including the recommended image size. Any
     * value other than banner or popup falls through to the slider texts.
     */
    private void updateOpenFragmentUI() {
        if (TARGET_ADS.equalsIgnoreCase("banner")) {
            adsPreviewText.setText("Banner Ads Preview");
            uploadImageText.setText("Update Banner Ads Image");
            imageSizeGuideText.setText("Recommended Banner Image Size : 1080 × 400 px");
            adsDetailsText.setText("Banner Ads Details");
            createNewAdsCardText.setText("Update Banner Ads");
        } else if (TARGET_ADS.equalsIgnoreCase("popup")) {
            adsPreviewText.setText("Interstitial Ads Preview");
            uploadImageText.setText("Update Interstitial Ads Image");
            imageSizeGuideText.setText("Recommended Interstitial Image Size : 700 × 700 px");
            adsDetailsText.setText("Interstitial Ads Details");
            createNewAdsCardText.setText("Update Interstitial Ads");
        } else {
            adsPreviewText.setText("Slider Ads Preview");
            uploadImageText.setText("Update Slider Ads Image");
            imageSizeGuideText.setText("Recommended Slider Image Size : 1080 × 450 px");
            adsDetailsText.setText("Slider Ads Details");
            createNewAdsCardText.setText("Update Slider Ads");
        }
    }

    /**
     * Both dropdowns offer fixed choices, and the chosen text is later sent to the server exactly
     * as displayed, for example "Medium" or "Inactive".
     */
    private void dropDownSetUp() {
        // ------------------------Priority dropdown-----------------------------
        String[] priorityOptions = new String[]{"High", "Medium", "Low"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), R.layout.dropdown_item, R.id.tvDropdownItem, priorityOptions);

        dropdownPriority.setAdapter(adapter);
        dropdownPriority.setOnItemClickListener((parent, view, position, id) -> {
            String selectedItem = parent.getItemAtPosition(position).toString();
            // Passing false sets the text without filtering, so the list does not reopen as if the
            // user had typed.
            dropdownPriority.setText(selectedItem, false);
        });

        // --------------------------Status dropdown-----------------------------------
        String[] statusOptions = new String[]{"Active", "Inactive"};
        ArrayAdapter<String> statusAdapter = new ArrayAdapter<>(requireContext(), R.layout.dropdown_item, R.id.tvDropdownItem, statusOptions);

        dropdownStatus.setAdapter(statusAdapter);
        dropdownStatus.setOnItemClickListener((parent, view, position, id) -> {
            String selectedItem = parent.getItemAtPosition(position).toString();
            dropdownStatus.setText(selectedItem, false);
        });
    }

    /**
     * Reads the ad's fields and decides the ad type. The type is banner only when "banner_ads"
     * equals "banner_ads_edit", otherwise popup when "popup_ads" equals "popup_ads_edit", and
     * otherwise slider. Banner is checked first, so it wins if both keys match.
     */
    private void readBundleData() {

        if (bundle == null) {
            return;
        }

        String bannerAds = bundle.getString("banner_ads");
        String popUpAds = bundle.getString("popup_ads");

        // get other information
        ads_id = bundle.getString("ads_id");
        ads_title = bundle.getString("ads_title");
        redirect_url = bundle.getString("redirect_url");
        button_text = bundle.getString("button_text");
        start_date = bundle.getString("start_date");
        end_date = bundle.getString("end_date");
        priority = bundle.getString("priority");
        status = bundle.getString("status");
        image_url = bundle.getString("image_url");

        if (bannerAds != null && bannerAds.equalsIgnoreCase("banner_ads_edit")) {
            TARGET_ADS = "banner";
            // Exactly one of the three preview frames stays visible for each type.
            sliderAdsFrame.setVisibility(View.GONE);
            bannerAdsFrameUpdate.setVisibility(View.VISIBLE);
            popUpAdsFrame.setVisibility(View.GONE);
        } else if (popUpAds != null && popUpAds.equalsIgnoreCase("popup_ads_edit")) {
            TARGET_ADS = "popup";
            sliderAdsFrame.setVisibility(View.GONE);
            bannerAdsFrameUpdate.setVisibility(View.GONE);
            popUpAdsFrame.setVisibility(View.VISIBLE);
        } else {
            TARGET_ADS = "slider";
            sliderAdsFrame.setVisibility(View.VISIBLE);
            bannerAdsFrameUpdate.setVisibility(View.GONE);
            popUpAdsFrame.setVisibility(View.GONE);
        }

    }

    /**
     * Fills the form from the values read in readBundleData, then starts loading the existing
     * image into the image view that matches TARGET_ADS.
     */
    private void updateUI() {

        // ---------------------Update UI--------------------------
        etAdsTitle.setText(ads_title);
        etRedirectUrl.setText(redirect_url);
        etButtonText.setText(button_text);
        // The date fields show the helper's formatted text but get no tag here, so checkValidation
        // must later parse this text back.
        etStartDate.setText(DateTimeHelper.formatDateTime(start_date));
        etEndDate.setText(DateTimeHelper.formatDateTime(end_date));
        // Passing false keeps the dropdown from filtering or popping open when the stored value is
        // written.
        dropdownPriority.setText(priority, false);
        dropdownStatus.setText(status, false);
        updateButtonPreview(button_text);

        // ------------------------------------UPdate image view----------------------
        if (TARGET_ADS.equalsIgnoreCase("banner")) {
            loadImage(image_url, bannerAdsImageViewUpdate);
        } else if (TARGET_ADS.equalsIgnoreCase("popup")) {
            loadImage(image_url, popUpAdsImageView);
        } else {
            loadImage(image_url, sliderAdsImageView);
        }
    }

    /**
     * Loads the image from the URL into the given view through the target. A successful load also
     * stores the bitmap in imageBitmap so it can be uploaded. A failed load shows the error
     * drawable and leaves imageBitmap unchanged.
     */
    private void loadImage(String url, ImageView imageView) {
        // Init your target
        picassoTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap loadedBitmap, Picasso.LoadedFrom from) {
                imageView.setImageBitmap(loadedBitmap);
                imageBitmap = loadedBitmap;
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                imageView.setImageDrawable(errorDrawable);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                imageView.setImageDrawable(placeHolderDrawable);
            }
        };

        // Load image with Picasso
        Picasso.get()
                .load(url)
                .placeholder(R.drawable.shield_lock_24px)
                .error(R.drawable.fingerprint_24px)
                .into(picassoTarget);
    }

    /**
     * Besides finding the views, this wires all the screen's interactions: date pickers, gallery
     * pick, submit, and the live button-text preview.
     */
    private void initView(View view) {

        // ------------------------------ Main Frames -----------------------------
        bannerAdsFrameUpdate = view.findViewById(R.id.bannerAdsFrameUpdate);
        popUpAdsFrame = view.findViewById(R.id.popUpAdsFrame);
        sliderAdsFrame = view.findViewById(R.id.sliderAdsFrame);

        // ---------------------- Ad Images ----------------------
        bannerAdsImageViewUpdate = view.findViewById(R.id.bannerAdsImageViewUpdate);
        popUpAdsImageView = view.findViewById(R.id.popUpAdsImageView);
        sliderAdsImageView = view.findViewById(R.id.sliderAdsImageView);

        // ---------------------- Input Fields ---------------------
        etAdsTitle = view.findViewById(R.id.etAdsTitle);
        etRedirectUrl = view.findViewById(R.id.etRedirectUrl);
        etButtonText = view.findViewById(R.id.etButtonText);
        etStartDate = view.findViewById(R.id.etStartDate);
        etEndDate = view.findViewById(R.id.etEndDate);
        dropdownPriority = view.findViewById(R.id.dropdownPriority);
        dropdownStatus = view.findViewById(R.id.dropdownStatus);

        // ----------------------Text view--------------------
        adsPreviewText = view.findViewById(R.id.adsPreviewText);
        bannerAdsButtonTextPreview = view.findViewById(R.id.bannerAdsButtonTextPreview);
        popUpAdsButtonTextPreview = view.findViewById(R.id.popUpAdsButtonTextPreview);
        sliderAdsButtonTextPreview = view.findViewById(R.id.sliderAdsButtonTextPreview);
        imageSizeGuideText = view.findViewById(R.id.imageSizeGuideText);
        uploadImageText = view.findViewById(R.id.uploadImageText);
        adsDetailsText = view.findViewById(R.id.adsDetailsText);
        createNewAdsCardText = view.findViewById(R.id.createNewAdsCardText);

        // ---------------------- Buttons ----------------------
        btnUpdateAds = view.findViewById(R.id.btnUpdateAds);
        btnUpdateImageCard = view.findViewById(R.id.btnUpdateImageCard);

        // ---------------------- Click Listeners ---------------------
        etStartDate.setInputType(InputType.TYPE_NULL);
        etEndDate.setInputType(InputType.TYPE_NULL);

        etStartDate.setOnClickListener(v -> showDatePicker(etStartDate));
        etEndDate.setOnClickListener(v -> showDatePicker(etEndDate));

        // pick a new ad image from the gallery
        btnUpdateImageCard.setOnClickListener(v -> openGallery());

        // validate the form and submit the update
        btnUpdateAds.setOnClickListener(v -> checkValidation());

        // Realtime button text preview
        etButtonText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit re-renders the preview with trimmed text, so clearing the field shows
                // the default label instead.
                updateButtonPreview(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Writes the label into the button preview of the current ad type. Empty text is replaced by
     * "Learn More", so the preview never shows a blank button.
     */
    private void updateButtonPreview(String text) {
        if (text.isEmpty()) {
            text = "Learn More";
        }

        if (TARGET_ADS.equalsIgnoreCase("banner")) {
            bannerAdsButtonTextPreview.setText(text);
        } else if (TARGET_ADS.equalsIgnoreCase("popup")) {
            popUpAdsButtonTextPreview.setText(text);
        } else {
            sliderAdsButtonTextPreview.setText(text);
        }
    }

    /**
     * Opens the system gallery for images only; the result arrives in onActivityResult under
     * IMAGE_PICK_REQUEST.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, IMAGE_PICK_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks, other request codes and missing data are ignored, so the previous image
        // and bitmap stay as they were.
        if (requestCode == IMAGE_PICK_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            imageUri = data.getData();
            try {
                // Decoded before the preview is updated, so if decoding throws, only the toast
                // appears and imageBitmap keeps its earlier value.
                imageBitmap = MediaStore.Images.Media.getBitmap(requireActivity().getContentResolver(), imageUri);
                if (TARGET_ADS.equalsIgnoreCase("banner")) {
                    bannerAdsImageViewUpdate.setImageURI(imageUri);
                } else if (TARGET_ADS.equalsIgnoreCase("popup")) {
                    popUpAdsImageView.setImageURI(imageUri);
                } else {
                    sliderAdsImageView.setImageURI(imageUri);
                }
            } catch (IOException e) {
                Toast.makeText(getContext(), "Failed to load image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The picker opens on today's date. The picked date is shown in a readable format, and the
     * database format is stored as the field's tag, which checkValidation prefers over the text.
     */
    private void showDatePicker(TextInputEditText targetEditText) {
        final Calendar currentDate = Calendar.getInstance();

        // Date Picker Dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                requireContext(),
                (view, year, month, dayOfMonth) -> {

                    // A fresh Calendar keeps the current time of day and only the date is
                    // replaced, so a pick made at 14:07:09 shows "2:07 PM" and stores "14:07:09".
                    // The month from the picker is zero-based, as Calendar.set expects.
                    Calendar selectedCal = Calendar.getInstance();
                    selectedCal.set(year, month, dayOfMonth);

                    // Display Format
                    SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMMM yyyy h:mm a", Locale.ENGLISH);
                    targetEditText.setText(displayFormat.format(selectedCal.getTime()));

                    // DB Format, in Latin digits whatever the device language
                    SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    String dbDate = dbFormat.format(selectedCal.getTime());

                    // Save in tag
                    targetEditText.setTag(dbDate);

                },
                currentDate.get(Calendar.YEAR),
                currentDate.get(Calendar.MONTH),
                currentDate.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.show();
    }


    /**
     * Collects the form values, converts both dates to "yyyy-MM-dd HH:mm:ss" and checks the text
     * fields and dropdowns. Every check runs, so all invalid fields show their errors at once, and
     * the request is sent only if none failed.
     */
    private void checkValidation() {
        String adTitle = etAdsTitle.getText().toString().trim();
        String redirectUrl = etRedirectUrl.getText().toString().trim();
        String buttonText = etButtonText.getText().toString().trim();

        // ------------------- Start Date -------------------
        String startDateForDb = "";

        // A tag exists only after the picker was used. Without it, the shown text is parsed with
        // the display pattern. Text that does not match that pattern, including empty text, throws
        // and leaves the date as "".
        if (etStartDate.getTag() != null) {
            // If tag exists
            startDateForDb = etStartDate.getTag().toString().trim();
        } else {
            // If text exists -> parse and convert
            String startDateDisplay = etStartDate.getText().toString().trim();
            try {
                SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMMM yyyy h:mm a", Locale.ENGLISH);
                Date date = displayFormat.parse(startDateDisplay);

                SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                startDateForDb = dbFormat.format(date);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // ------------------- End Date -------------------
        String endDateForDb = "";
        // Same tag-then-parse conversion as the start date. Neither date is validated, so an empty
        // string can be submitted.
        if (etEndDate.getTag() != null) {
            // If tag exists
            endDateForDb = etEndDate.getTag().toString().trim();
        } else {
            // If text exists -> parse and convert
            String endDateDisplay = etEndDate.getText().toString().trim();
            try {
                SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMMM yyyy h:mm a", Locale.ENGLISH);
                Date date = displayFormat.parse(endDateDisplay);

                SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                endDateForDb = dbFormat.format(date);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // The dropdowns accept free text too; only emptiness is checked here, not membership in
        // the option list.
        String selectedPriority = dropdownPriority.getText().toString().trim();
        String selectedStatus = dropdownStatus.getText().toString().trim();

        boolean isValid = true;

        if (adTitle.isEmpty()) {
            etAdsTitle.setError("Please enter Ad Title");
            isValid = false;
        }

        // The URL must match Android's WEB_URL pattern; the empty check only gives the same error
        // early.
        if (redirectUrl.isEmpty() || !Patterns.WEB_URL.matcher(redirectUrl).matches()) {
            etRedirectUrl.setError("Enter valid URL");
            isValid = false;
        }

        if (buttonText.isEmpty()) {
            etButtonText.setError("Please enter Button Text");
            isValid = false;
        }

        if (selectedPriority.isEmpty()) {
            dropdownPriority.setError("Select priority");
            isValid = false;
        }

        if (selectedStatus.isEmpty()) {
            dropdownStatus.setError("Select status");
            isValid = false;
        }


        // ---------------------- Call API ----------------------
        if (isValid) {
            // The stored ads_id is passed unchanged, since the form has no field for it.
            submitUpdateAdsToNetwork(ads_id, adTitle, redirectUrl, buttonText, startDateForDb, endDateForDb, selectedPriority, selectedStatus);
        }
    }

    /**
     * Compresses to JPEG at quality 80 and Base64-encodes the bytes. DEFAULT flags include line
     * breaks in the output.
     */
    private String encodeImageToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Sends every field as a string parameter together with the saved token and TARGET_ADS as
     * "ads_type". The image is added only when a bitmap exists.
     */
    private void submitUpdateAdsToNetwork(String ads_id, String adTitle, String redirectUrl, String buttonText, String startDateForDb, String endDateForDb, String selectedPriority, String selectedStatus) {
        Map<String, String> params = new HashMap<>();
        params.put("token", sharedPrefManager.getToken());
        params.put("ads_id", ads_id);
        params.put("ads_title", adTitle);
        params.put("redirect_url", redirectUrl);
        params.put("button_text", buttonText);
        params.put("start_date", startDateForDb);
        params.put("end_date", endDateForDb);
        params.put("priority", selectedPriority);
        params.put("status", selectedStatus);
        params.put("ads_type", TARGET_ADS);

        // Without a loaded or picked bitmap the request carries no image key at all.
        if (imageBitmap != null) {
            params.put("encoded_bitmap_image", encodeImageToBase64(imageBitmap));
        }

        dialog.showProgressDialog("Please wait", false);
        // The progress dialog shown above is not cancelable and stays until one of these callbacks
        // hides it.
        apiManager.connect_to_server("update_ads_network", params, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String result) {
                // The progress dialog is hidden before any result dialog, on both the success path
                // and the error path. An answer that arrives after the screen was left is dropped.
                if (!isAdded()) return;
                dialog.hideProgressDialog();

                try {
                    JSONObject responseObject = new JSONObject(result);
                    // A missing or non-numeric status defaults to 0, which takes the failure
                    // branch; only 1 counts as success. This local shadows the status field.
                    int status = responseObject.optInt("status", 0);
                    String message = responseObject.optString("message");

                    if (status == 1) {
                        // Pressing Ok pops this fragment off the back stack, returning to the
                        // previous screen.
                        dialog.showDialog("Ads Update Successful", message, getResources().getDrawable(R.drawable.logo), "Ok", v -> {
                            getParentFragmentManager().popBackStack();
                        }, null, null, null, null);

                    } else {
                        // On failure the dialog only closes and the form stays filled, so the user
                        // can correct it and submit again.
                        dialog.showDialog("Ads Update Failed", message, getResources().getDrawable(R.drawable.logo), "Ok", v -> {

                        }, null, null, null, null);

                    }
                } catch (Exception e) {
                    // Reached when the response body is not a JSON object; the exception text
                    // becomes the dialog message.
                    dialog.showDialog("Parsing Error", e.getMessage(), null, "Ok", null, null, null, null, null);
                }
            }

            @Override
            public void onError(String errorMessage) {
                // The error path also drops late answers and hides the progress dialog before
                // showing the error message.
                if (!isAdded()) return;
                dialog.hideProgressDialog();
                dialog.showDialog("Ads Update Failed", errorMessage, getResources().getDrawable(R.drawable.logo), "Ok", v -> {

                }, null, null, null, null);

            }
        });
    }
}
