/*
 * Lets an admin build one advertisement of one of three kinds (banner, popup or slider), preview
 * it and send it to the server. onCreateView reads the arguments once to set TARGET_ADS. That
 * value then decides which preview frame and texts are shown, which preview mirrors the button
 * text, which ImageView gets the picked image, and the ads_type that is sent. The gallery result
 * decodes the picked image into imageBitmap, and each date picker stores a display text plus a
 * server-format tag. The create button runs checkValidation, which calls submitAdsToNetwork only
 * when every field and the image pass. submitAdsToNetwork sends a Base64 JPEG with the other
 * fields and the saved token through ApiManager, then shows a result dialog that on success pops
 * this screen.
 */
package com.zalvonia.amarrechargesuperadmin.fragmennts;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.zalvonia.amarrechargesuperadmin.R;
import com.zalvonia.amarrechargesuperadmin.api.ApiManager;
import com.zalvonia.amarrechargesuperadmin.api.ApiRequest;
import com.zalvonia.amarrechargesuperadmin.app.PremiumDialog;
import com.zalvonia.amarrechargesuperadmin.helpers.SharedPrefManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Form state lives in fields shared between callbacks: TARGET_ADS is fixed in onCreateView, and
 * imageBitmap is filled by the gallery result and read by validation and upload.
 */
public class CreateNewAdsFragment extends Fragment {

    private TextInputEditText etAdsTitle, etRedirectUrl, etButtonText, etStartDate,
            etEndDate;
    /**
     * Filled by dropDownSetUp and read back through getText, so priority and status are sent as
     * the visible labels, for example High or Inactive.
     */
    private AutoCompleteTextView dropdownPriority, dropdownStatus;
    private ImageView bannerAdsImageView, popUpAdsImageView, sliderAdsImageView;
    /**
     * Only one of the three ad frames is visible at a time; onCreateView sets the other two to
     * GONE.
     */
    private MaterialCardView btnUploadImageCard, btnCreateNewAds, bannerAdsFrame, popUpAdsFrame, sliderAdsFrame;

    private TextView adsPreviewText, bannerAdsButtonTextPreview, popUpAdsButtonTextPreview,
            sliderAdsButtonTextPreview, imageSizeGuideText, uploadImageText, adsDetailsText, createNewAdsCardText;

    private ApiManager apiManager;
    private SharedPrefManager sharedPrefManager;
    /**
     * Shared by submitAdsToNetwork, which shows its progress state, and by the API callbacks,
     * which hide it and show the result.
     */
    private PremiumDialog dialog;

    /**
     * Matched in onActivityResult so that only the result of openGallery is handled there.
     */
    private static final int IMAGE_PICK_REQUEST = 100;
    /**
     * Holds banner, popup or slider; compared ignoring case in the branches below and sent
     * unchanged as ads_type.
     */
    private String TARGET_ADS;
    private Bundle bundle;

    private Uri imageUri;
    /**
     * Stays null until a pick decodes; a later pick whose decode fails keeps the earlier bitmap,
     * since the catch blocks do not clear it.
     */
    private Bitmap imageBitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_create_new_ads, container, false);

        // Init API + Dialog
        apiManager = new ApiManager(getContext());
        // Supplies the token that submitAdsToNetwork puts into every request.
        sharedPrefManager = SharedPrefManager.getInstance(getContext());
        dialog = new PremiumDialog(getContext());

        bundle = getArguments();

        // Views must be bound first, because the branch below changes the visibility of the frame
        // fields.
        initView(view);

        // Detect Which Ads Type Open This Fragment
        if (bundle != null) {
            // The keys are only checked for presence. A bundle holding neither BANNER_ADS nor
            // INTERSTITIAL_ADS falls through to slider, and one holding only INTERSTITIAL_ADS
            // gives popup.
            if (bundle.getString("BANNER_ADS") != null){
                TARGET_ADS = "banner";
                sliderAdsFrame.setVisibility(View.GONE);
                bannerAdsFrame.setVisibility(View.VISIBLE);
                popUpAdsFrame.setVisibility(View.GONE);
            }else if (bundle.getString("INTERSTITIAL_ADS") != null){
                TARGET_ADS = "popup";
                sliderAdsFrame.setVisibility(View.GONE);
                bannerAdsFrame.setVisibility(View.GONE);
                popUpAdsFrame.setVisibility(View.VISIBLE);
            }else {
                TARGET_ADS = "slider";
                sliderAdsFrame.setVisibility(View.VISIBLE);
                bannerAdsFrame.setVisibility(View.GONE);
                popUpAdsFrame.setVisibility(View.GONE);
            }
        }

        // Must come after TARGET_ADS is set, because every branch of it reads that field.
        updateOpenFragmentUI();

        dropDownSetUp();

        return view;
    }

    /**
     * Binds each view field and attaches the listeners. The listeners read TARGET_ADS only when
     * they fire, so it can be set after this call in onCreateView.
     */
    private void initView(View view) {
        // Initialize Preview Texts
        adsPreviewText = view.findViewById(R.id.adsPreviewText);
        bannerAdsButtonTextPreview = view.findViewById(R.id.bannerAdsButtonTextPreview);
        popUpAdsButtonTextPreview = view.findViewById(R.id.popUpAdsButtonTextPreview);
        sliderAdsButtonTextPreview = view.findViewById(R.id.sliderAdsButtonTextPreview);
        imageSizeGuideText = view.findViewById(R.id.imageSizeGuideText);
        uploadImageText = view.findViewById(R.id.uploadImageText);
        adsDetailsText = view.findViewById(R.id.adsDetailsText);
        createNewAdsCardText = view.findViewById(R.id.createNewAdsCardText);

        // Initialize Edit Texts
        etAdsTitle = view.findViewById(R.id.etAdsTitle);
        etRedirectUrl = view.findViewById(R.id.etRedirectUrl);
        etButtonText = view.findViewById(R.id.etButtonText);
        etStartDate = view.findViewById(R.id.etStartDate);
        etEndDate = view.findViewById(R.id.etEndDate);

        // Initialize Dropdowns
        dropdownPriority = view.findViewById(R.id.dropdownPriority);
        dropdownStatus = view.findViewById(R.id.dropdownStatus);

        // Initialize ImageViews
        bannerAdsImageView = view.findViewById(R.id.bannerAdsImageView);
        popUpAdsImageView = view.findViewById(R.id.popUpAdsImageView);
        sliderAdsImageView = view.findViewById(R.id.sliderAdsImageView);

        // Initialize MaterialCardViews
        btnUploadImageCard = view.findViewById(R.id.btnUploadImageCard);
        btnCreateNewAds = view.findViewById(R.id.btnCreateNewAds);
        bannerAdsFrame = view.findViewById(R.id.bannerAdsFrame);
        popUpAdsFrame = view.findViewById(R.id.popUpAdsFrame);
        sliderAdsFrame = view.findViewById(R.id.sliderAdsFrame);

        // Pressing create only runs the checks; the upload starts from checkValidation when all of
        // them pass.
        btnCreateNewAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkValidation();
            }
        });

        // Set Click Listener
        btnUploadImageCard.setOnClickListener(v -> openGallery());

        // Date fields take no keyboard input
        etStartDate.setInputType(InputType.TYPE_NULL);
        etEndDate.setInputType(InputType.TYPE_NULL);

        // Open date picker dialogs
        etStartDate.setOnClickListener(v -> showDatePicker(etStartDate));
        etEndDate.setOnClickListener(v -> showDatePicker(etEndDate));

        // Mirror the button text into the preview
        etButtonText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                // Non-empty text updates only the preview of the current type. Empty text resets
                // all three previews to Learn More, so hidden and visible previews match again.
                if (!text.isEmpty()) {

                    if (TARGET_ADS.equalsIgnoreCase("banner")){
                        bannerAdsButtonTextPreview.setText(text);
                    }else if (TARGET_ADS.equalsIgnoreCase("popup")){
                        popUpAdsButtonTextPreview.setText(text);
                    }else {
                        sliderAdsButtonTextPreview.setText(text);
                    }

                } else {
                    bannerAdsButtonTextPreview.setText("Learn More");
                    popUpAdsButtonTextPreview.setText("Learn More");
                    sliderAdsButtonTextPreview.setText("Learn More");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    // Shows a date picker; the text gets the display date, the tag the date sent to the server
    private void showDatePicker(TextInputEditText targetEditText) {

        // The picker opens on today's date.
        final Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, as DatePickerDialog expects, so the value is passed
        // unchanged.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePicker = new DatePickerDialog(
                requireContext(),
                (view, yearSelected, monthSelected, daySelected) -> {

                    // A fresh Calendar carries the current clock time, and set(y, m, d) changes
                    // only the date fields. The saved time is therefore the moment of picking, not
                    // midnight: a pick at 14:07:33 shows 2:07 PM and stores 14:07:33.
                    Calendar selectedCalendar = Calendar.getInstance();
                    selectedCalendar.set(yearSelected, monthSelected, daySelected);

                    String displayDate = new SimpleDateFormat(
                            "dd MMMM yyyy h:mm a",
                            Locale.ENGLISH
                    ).format(selectedCalendar.getTime());

                    // This yyyy-MM-dd HH:mm:ss string goes into the tag, and checkValidation sends
                    // the tag as start_date or end_date. The visible English text is only for
                    // display. Locale.ENGLISH keeps its digits Latin whatever the device language.
                    String savedDate = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss",
                            Locale.ENGLISH
                    ).format(selectedCalendar.getTime());

                    targetEditText.setText(displayDate);
                    targetEditText.setTag(savedDate);
                },
                year,
                month,
                day
        );

        // The listener fills the field only on confirm; cancelling leaves both the text and the
        // tag as they were.
        datePicker.show();
    }

    // Sets the texts for the selected ads type
    private void updateOpenFragmentUI() {
        // Each branch sets the same five views, so no text from another ad type can remain.
        if (TARGET_ADS.equalsIgnoreCase("banner")) {
            adsPreviewText.setText("Banner Ads Preview");
            uploadImageText.setText("Upload Banner Ads Image");
            imageSizeGuideText.setText("Recommended Banner Image Size : 1080 × 400 px");
            adsDetailsText.setText("Banner Ads Details");
            createNewAdsCardText.setText("Create New Banner Ads");
        }
        else if (TARGET_ADS.equalsIgnoreCase("popup")) {
            adsPreviewText.setText("Interstitial Ads Preview");
            uploadImageText.setText("Upload Interstitial Ads Image");
            imageSizeGuideText.setText("Recommended Interstitial Image Size : 700 × 700 px");
            adsDetailsText.setText("Interstitial Ads Details");
            createNewAdsCardText.setText("Create New Interstitial Ads");
        }
        else {
            adsPreviewText.setText("Slider Ads Preview");
            uploadImageText.setText("Upload Slider Ads Image");
            imageSizeGuideText.setText("Recommended Slider Image Size : 1080 × 450 px");
            adsDetailsText.setText("Slider Ads Details");
            createNewAdsCardText.setText("Create New Slider Ads");
        }
    }

    private void dropDownSetUp() {
        // Priority
        String[] priorityItems = {"High", "Medium", "Low"};
        // Both dropdowns use the same item layout and text view id, and the arrays fix the only
        // values offered.
        ArrayAdapter<String> priorityAdapter = new ArrayAdapter<>(getContext(), R.layout.dropdown_item, R.id.tvDropdownItem, priorityItems);
        dropdownPriority.setAdapter(priorityAdapter);
        // The value written here is what checkValidation later reads through getText.
        dropdownPriority.setOnItemClickListener((parent, view1, position, id) -> {
            String value = parent.getItemAtPosition(position).toString();
            dropdownPriority.setText(value, false);  // false prevents filtering menu
        });

        // Status
        String[] statusItems = {"Active", "Inactive"};
        ArrayAdapter<String> statusAdapter = new ArrayAdapter<>(getContext(), R.layout.dropdown_item, R.id.tvDropdownItem, statusItems);
        dropdownStatus.setAdapter(statusAdapter);
        dropdownStatus.setOnItemClickListener((parent, view1, position, id) -> {
            String value = parent.getItemAtPosition(position).toString();
            dropdownStatus.setText(value, false);  // false prevents filtering menu
        });
    }

    /**
     * Runs every check before deciding, so all failing fields show their errors together instead
     * of stopping at the first one.
     */
    private void checkValidation() {
        String adsTitle = etAdsTitle.getText().toString().trim();
        String redirectUrl = etRedirectUrl.getText().toString().trim();
        String buttonText = etButtonText.getText().toString().trim();
        // The date checks test the visible text, while the values actually sent are the tags read
        // below; both are written together by the picker.
        String startDate = etStartDate.getText().toString().trim();
        String endDate = etEndDate.getText().toString().trim();
        String priority = dropdownPriority.getText().toString().trim();
        String status = dropdownStatus.getText().toString().trim();

        // Tags are only set once a date has been picked
        String startingTime = etStartDate.getTag() != null ? etStartDate.getTag().toString().trim() : "";
        String endingTime = etEndDate.getTag() != null ? etEndDate.getTag().toString().trim() : "";

        boolean isValid = true;

        // Reset errors
        etAdsTitle.setError(null);
        etRedirectUrl.setError(null);
        etButtonText.setError(null);

        // ✅ Ads Title validation (Required)
        if (adsTitle.isEmpty()) {
            etAdsTitle.setError("Please enter Ad Title");
            isValid = false;
        }

        // ✅ Redirect URL validation (Required + URL format)
        if (redirectUrl.isEmpty()) {
            etRedirectUrl.setError("Please enter Redirect URL");
            isValid = false;
        } else if (!Patterns.WEB_URL.matcher(redirectUrl).matches()) {
            etRedirectUrl.setError("Enter a valid URL");
            isValid = false;
        }

        // ✅ Button Text validation (Required)
        if (buttonText.isEmpty()) {
            etButtonText.setError("Please enter Button Text");
            isValid = false;
        }

        // ✅ Start Date validation (Required)
        if (startDate.isEmpty()) {
            etStartDate.setError("Please select Start Date");
            isValid = false;
        } else {
            etStartDate.setError(null);
        }

        // ✅ End Date validation (Required)
        if (endDate.isEmpty()) {
            etEndDate.setError("Please select End Date");
            isValid = false;
        } else {
            etEndDate.setError(null);
        }

        // ✅ Priority dropdown validation (Required)
        if (priority.isEmpty()) {
            dropdownPriority.setError("Please select Priority");
            // When both dropdowns are empty, the status check below requests focus afterwards, so
            // the status dropdown ends up focused.
            dropdownPriority.requestFocus();
            isValid = false;
        } else {
            dropdownPriority.setError(null);
        }

        // ✅ Status dropdown validation (Required)
        if (status.isEmpty()) {
            dropdownStatus.setError("Please select Status");
            dropdownStatus.requestFocus();
            isValid = false;
        } else {
            dropdownStatus.setError(null);
        }

        // ✅ Normal Ad Image validation (Required)
        if (imageBitmap == null) {
            // The image has no input field to carry an error, so a toast reports it instead.
            Toast.makeText(getContext(), "Please select an Ad Image", Toast.LENGTH_SHORT).show();
            isValid = false;
        }

        // The tag values, not the display text, are passed as the start and end dates.
        if (isValid) {
            // UPLOAD TO NETWORK
            submitAdsToNetwork(adsTitle, redirectUrl, buttonText, startingTime, endingTime, priority, status);
        }
    }

    private void openGallery() {
        // Asks for a pick from the external images collection; the answer comes back to
        // onActivityResult under IMAGE_PICK_REQUEST.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, IMAGE_PICK_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or a missing result intent leaves the current image and preview
        // unchanged.
        if (requestCode == IMAGE_PICK_REQUEST && resultCode == Activity.RESULT_OK && data != null) {

            imageUri = data.getData();

            // Load into correct ImageView
            if (imageUri != null) {

                // Each branch decodes the same URI but updates only the ImageView of the current
                // ad type.
                if (TARGET_ADS.equalsIgnoreCase("banner")){
                    // Convert to Bitmap
                    try {
                        // The preview shows the URI directly, but the full-size decoded bitmap is
                        // what gets encoded and uploaded. The preview changes only once it decoded,
                        // so it always shows the image that will be uploaded.
                        imageBitmap = MediaStore.Images.Media.getBitmap(requireActivity().getContentResolver(), imageUri);
                        bannerAdsImageView.setImageURI(imageUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // On failure the preview is not changed, so it still shows the last image
                        // that did decode.
                        Toast.makeText(getContext(), "Failed to load image", Toast.LENGTH_SHORT).show();
                    }

                }else if (TARGET_ADS.equalsIgnoreCase("popup")){
                    // Convert to Bitmap
                    try {
                        imageBitmap = MediaStore.Images.Media.getBitmap(requireActivity().getContentResolver(), imageUri);
                        popUpAdsImageView.setImageURI(imageUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "Failed to load image", Toast.LENGTH_SHORT).show();
                    }

                }else {
                    // Convert to Bitmap
                    try {
                        imageBitmap = MediaStore.Images.Media.getBitmap(requireActivity().getContentResolver(), imageUri);
                        sliderAdsImageView.setImageURI(imageUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "Failed to load image", Toast.LENGTH_SHORT).show();
                    }

                }

            }
        }
    }

    // Helpers
    private String encodeImageToBase64(Bitmap bitmap) {
        // Writes the bitmap as JPEG at quality 80 into memory, which drops any transparency.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);

        byte[] imageBytes = baos.toByteArray();

        // Base64 grows the size by about a third. For example, 300000 JPEG bytes become 400000
        // characters, plus the line breaks that the DEFAULT flag inserts.
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    /**
     * Called only from checkValidation after it has confirmed that imageBitmap is not null, so the
     * encoding step always receives a bitmap.
     */
    private void submitAdsToNetwork(
            String adsTitle,
            String redirectUrl,
            String buttonText,
            String startDate,
            String endDate,
            String priority,
            String status
    ) {
        // Convert image to Base64
        String encodedBitmapImage = encodeImageToBase64(imageBitmap);

        Map<String, String> params = new HashMap<>();
        // The token saved by SharedPrefManager identifies the caller to the server.
        params.put("token", sharedPrefManager.getToken());

        params.put("ads_title", adsTitle);
        // The image travels as text inside the same parameter map as the other fields.
        params.put("encoded_bitmap_image", encodedBitmapImage);
        params.put("redirect_url", redirectUrl);
        params.put("button_text", buttonText);
        // start_date and end_date receive the picker tags in yyyy-MM-dd HH:mm:ss form.
        params.put("start_date", startDate);
        params.put("end_date", endDate);
        params.put("priority", priority);
        params.put("status", status);
        // ads_type carries TARGET_ADS, so the server receives the same type that chose the
        // preview.
        params.put("ads_type", TARGET_ADS);

        // Both callbacks hide this progress dialog before showing a result dialog, and show nothing
        // if the screen was left before the answer.
        dialog.showProgressDialog("Please wait", false);

        // Sends the endpoint name and parameters through ApiManager; exactly one of the two
        // callbacks below handles the answer.
        apiManager.connect_to_server("create_new_ads_network", params, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // The isAdded check protects getResources and getParentFragmentManager below,
                // which need the fragment to still be attached.
                if (!isAdded()) return;
                dialog.hideProgressDialog();
                try {
                    JSONObject responseObj = new JSONObject(response);
                    // A missing or non-numeric status reads as 0 and leads to the failure dialog;
                    // only exactly 1 counts as success.
                    int status = responseObj.optInt("status", 0);
                    String message = responseObj.optString("message");

                    if (status == 1) {
                       dialog.showDialog(
                               "Ads Create Successful",
                               message,
                               getResources().getDrawable(R.drawable.logo),
                               "Okey",
                               v -> {
                                   // Closing the success dialog pops this fragment off the back
                                   // stack, leaving the form and returning to the previous screen.
                                   FragmentManager fm = getParentFragmentManager();
                                   fm.popBackStack();
                               },
                               null,
                               null,
                               null,
                               null
                       );
                    } else {
                        // On failure the empty click handler keeps the user on the form, so the
                        // inputs stay filled for another try.
                        dialog.showDialog(
                                "Ads Create Failed",
                                message,
                                getResources().getDrawable(R.drawable.logo),
                                "Okey",
                                v -> {

                                },
                                null,
                                null,
                                null,
                                null
                        );
                    }


                }catch (Exception e){
                    // Reached when the response cannot be parsed as JSON; it shows the exception
                    // message with no icon and no button action.
                    dialog.showDialog(
                            "Parsing Error",
                            e.getMessage(),
                            null,
                            "Okey",
                            null,
                            null,
                            null,
                            null,
                            null
                    );
                }
            }

            @Override
            public void onError(String errorMessage) {
                if (!isAdded()) return;
                dialog.hideProgressDialog();
                // Network or server errors arrive here as text and are shown in the same failure
                // dialog, leaving the form in place.
                dialog.showDialog(
                        "Ads Create Failed",
                        errorMessage,
                        getResources().getDrawable(R.drawable.logo),
                        "Okey",
                        v -> {},
                        null,
                        null,
                        null,
                        null
                );
            }
        });
    }


}
