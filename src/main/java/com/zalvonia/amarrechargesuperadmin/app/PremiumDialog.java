/*
 * Builds and shows every modal dialog this admin app uses, each from its own inflated layout and
 * the shared PremiumDialog style. Most methods follow one pattern: inflate, show only the input
 * the given field name needs, prefill it, then on Save validate, skip unchanged values, call the
 * caller's listener and dismiss. A few dialogs keep state on the instance: the APK upload form
 * holds its views so setApkInfo can fill them later, the no-internet and progress dialogs are kept
 * so later calls can check or close them, and the password-reset flow shares changeType and a
 * stored OTP token across its send, verify and continue steps. The OTP steps are the only ones
 * here that call the backend through ApiManager, and acceptedReply decides whether a reply counts
 * as accepted.
 */
package com.zalvonia.amarrechargesuperadmin.app;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zalvonia.amarrechargesuperadmin.BaseActivity;
import com.zalvonia.amarrechargesuperadmin.R;
import com.zalvonia.amarrechargesuperadmin.api.ApiManager;
import com.zalvonia.amarrechargesuperadmin.api.ApiRequest;
import com.zalvonia.amarrechargesuperadmin.helpers.DateTimeHelper;
import com.zalvonia.amarrechargesuperadmin.helpers.SharedPrefManager;
import com.zalvonia.amarrechargesuperadmin.models.Transaction;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One instance is bound to one Context, and its per-instance fields carry state from one call to
 * the next, so the upload, no-internet and progress dialogs each refer to the latest one shown
 * from this object.
 */
public class PremiumDialog {

    // Store last inflated dialog view
    public View lastDialogView;

    // ==================== FIELDS ====================
    private Context context;
    /**
     * Used only by the send-code and verify-code steps of the password-reset dialog.
     */
    private ApiManager apiManager;
    /**
     * Kept after show so the dismiss and isShowing helpers, and the duplicate guard in
     * noInternetDialog, can find the dialog again; each new progress dialog overwrites the
     * previous reference.
     */
    private AlertDialog noInternetDialog, progressDialog;
    /**
     * Written by setApkInfo together with targetSdk; the upload form itself shows only the path,
     * package and version fields.
     */
    private String apkSize;
    /**
     * changeType holds the index picked in the reset dialog's type dropdown: 0 selects the
     * password fields and 1 the PIN field. It lives on the instance and is not reset when a new
     * reset dialog opens, so it starts from the last pick, or 0 if none was made.
     */
    private int changeType = 0, targetSdk;
    /**
     * Starts at 0.0; being private, it is read only by getCurrentBalance.
     */
    private Double currentBalance = 0.0;
    /**
     * Point at the views of the most recently inflated upload dialog, so setApkInfo and
     * resetInputLayout always act on that one.
     */
    private TextInputEditText etApkPath, etPackageName, etVersionCode, etVersionName;
    private MaterialButton btnBrowse;
    private LinearLayout inputLayout;
    /**
     * Mirrors whether the APK detail block should be visible, so a newly inflated upload dialog
     * starts in the same state; setApkInfo sets it and resetInputLayout clears it.
     */
    private boolean inputLayoutVisible = false; // visibility flag
    /**
     * Holds the OTP token between the send-code and verify-code requests of the password-reset
     * dialog.
     */
    private SharedPrefManager sharedPrefManager;

    // ==================== CONSTRUCTOR ====================
    public PremiumDialog(Context context) {
        // The context inflates layouts, shows toasts and builds dialogs. The Retry button of
        // noInternetDialog also casts it to BaseActivity, so a plain Context there throws
        // ClassCastException.
        this.context = context;
        this.apiManager = new ApiManager(context);
        this.sharedPrefManager = SharedPrefManager.getInstance(context);
    }

    // ==================== LISTENERS ====================
    public interface UploadApkDialogListener {
        /**
         * Called after a target app is chosen; the host is expected to pick the file and then call
         * setApkInfo, which fills the form and swaps the Browse button for the detail fields.
         */
        void onBrowseApk();

        /**
         * Receives the trimmed form values; targetApp is the dropdown label exactly as shown, such
         * as "Admin App".
         */
        void onUpload(String targetApp, String apkPath, String packageName, int versionCode, String versionName, String updateTitle, String updateMessage);
    }

    /**
     * Two-step form: Browse hands off to the host, which fills the detail block through
     * setApkInfo, and Upload then validates and passes everything to onUpload. Any way of closing
     * the dialog clears the detail fields through the dismiss listener.
     */
    public void showUploadApkDialog(UploadApkDialogListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.add_new_apk_dialog, null);

        // These assignments replace the fields on every call, so an older upload dialog still on
        // screen stops receiving setApkInfo updates.
        etApkPath = view.findViewById(R.id.etApkPath);
        etPackageName = view.findViewById(R.id.etPackageName);
        etVersionCode = view.findViewById(R.id.etVersionCode);
        etVersionName = view.findViewById(R.id.etVersionName);
        TextInputEditText etUpdateTitle = view.findViewById(R.id.etUpdateTitle);
        TextInputEditText etUpdateMessage = view.findViewById(R.id.etUpdateMessage);
        inputLayout = view.findViewById(R.id.inputLay);
        MaterialButton btnUpload = view.findViewById(R.id.btnPositive);
        MaterialButton btnCancel = view.findViewById(R.id.btnNegative);
        btnBrowse = view.findViewById(R.id.btnBrowse);

        AutoCompleteTextView dropTargetApp = view.findViewById(R.id.dropTargetApp);
        // The label text itself, not an index, is what reaches the listener.
        String[] options = {"User App", "Admin App", "Automation Bot App", "Super Admin App"};
        dropTargetApp.setAdapter(new ArrayAdapter<>(context, R.layout.dropdown_item, options));

        // Restores the detail block only when inputLayoutVisible is still true; after any dismiss
        // it is false, so the form normally opens with only Browse shown.
        inputLayout.setVisibility(inputLayoutVisible ? View.VISIBLE : View.GONE);

        // Cancelable, so back and outside taps also close it, and those routes still run the reset
        // through the dismiss listener.
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.PremiumDialog)
                .setView(view)
                .setCancelable(true)
                .create();

        btnBrowse.setOnClickListener(v -> {
            // The Browse step is blocked until a target app is chosen; Upload does not check the
            // target again.
            String targetApp = dropTargetApp.getText().toString().trim();
            if (targetApp.isEmpty()) {
                Toast.makeText(context, "Select target app first", Toast.LENGTH_SHORT).show();
                return;
            }
            listener.onBrowseApk();
        });

        // All values are copied into locals first, because the dismiss at the end runs
        // resetInputLayout, which empties the shared fields.
        btnUpload.setOnClickListener(v -> {
            String targetApp = dropTargetApp.getText().toString().trim();
            String apkPath = etApkPath.getText().toString().trim();
            String packageName = etPackageName.getText().toString().trim();
            String versionName = etVersionName.getText().toString().trim();
            String updateTitle = etUpdateTitle.getText().toString().trim();
            String updateMessage = etUpdateMessage.getText().toString().trim();

            // Checks run in order and stop at the first failure: a missing file gives a toast,
            // while an empty title or message marks that field; package and version name may be
            // empty.
            if (apkPath.isEmpty()) {
                Toast.makeText(context, "Select APK file first", Toast.LENGTH_SHORT).show();
                return;
            }

            if (updateTitle.isEmpty()) {
                etUpdateTitle.setError("Required");
                return;
            }

            if (updateMessage.isEmpty()) {
                etUpdateMessage.setError("Required");
                return;
            }

            // The version code text is parsed here; it is normally the number setApkInfo wrote,
            // but empty or non-numeric text makes parseInt throw NumberFormatException.
            listener.onUpload(targetApp, apkPath, packageName, Integer.parseInt(etVersionCode.getText().toString()), versionName, updateTitle, updateMessage);
            // The dismiss fires the OnDismissListener, so the form is cleared only after the
            // listener already has the values.
            dialog.dismiss();
        });

        btnCancel.setOnClickListener(v -> {
            // Reset runs here and again from the dismiss listener; the second run only repeats the
            // same clearing.
            resetInputLayout();
            dialog.dismiss();
        });

        // Covers every way the dialog can close, including back press and outside tap, so a
        // reopened form never shows a stale APK.
        dialog.setOnDismissListener(dialogInterface -> {
            resetInputLayout();
        });

        dialog.show();
    }

    /**
     * Hides the detail block, brings back Browse and blanks the four APK fields; null checks let
     * it run before any upload dialog was inflated. The title and message fields are locals of the
     * dialog method, so they are not cleared here.
     */
    private void resetInputLayout() {
        inputLayoutVisible = false;

        if (inputLayout != null) inputLayout.setVisibility(View.GONE);
        if (btnBrowse != null) btnBrowse.setVisibility(View.VISIBLE);

        if (etApkPath != null) etApkPath.setText("");
        if (etPackageName != null) etPackageName.setText("");
        if (etVersionCode != null) etVersionCode.setText("");
        if (etVersionName != null) etVersionName.setText("");
    }

    /**
     * Fills the detail fields of the latest upload dialog. The version code is written as decimal
     * text, for example 42 becomes "42", and the Upload handler parses it back.
     */
    public void setApkInfo(String apkPath, String packageName, int versionCode,
                           String version, String size, int sdk) {

        if (etApkPath != null) etApkPath.setText(apkPath);
        if (etPackageName != null) etPackageName.setText(packageName);
        if (etVersionCode != null) etVersionCode.setText(String.valueOf(versionCode));
        if (etVersionName != null) etVersionName.setText(version);

        // Kept on the instance only; nothing in the form displays size or SDK.
        apkSize = size;
        targetSdk = sdk;

        // Set before touching views, so even if no dialog is inflated yet the next upload dialog
        // opens with the detail block shown.
        inputLayoutVisible = true; // mark as visible

        if (inputLayout != null) inputLayout.setVisibility(View.VISIBLE);
        // Hiding Browse means the file can be changed only after the form is reset by closing the
        // dialog.
        if (btnBrowse != null) btnBrowse.setVisibility(View.GONE);
    }

    // ==================== LISTENERS ====================
    public interface SaveStatusPlanDialogListener {
        /**
         * Receives the newly selected label; it is called only when that label differs from the
         * starting value.
         */
        void onSaveClick(String status);

        void onCancelClick();
    }

    /**
     * Edits either "Account Status" or "Active Plan", matched without regard to case; value is the
     * current label and must be non-null, because the Save handler calls value.equals on it.
     */
    public void showStatusPlanDialog(String value, String field, SaveStatusPlanDialogListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.status_plan_dialog, null);

        // The builder keeps its default cancelable setting, so back and outside taps close the
        // dialog without calling onCancelClick.
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.PremiumDialog)
                .setView(view)
                .create();

        TextView tvTitle = view.findViewById(R.id.update_title);
        MaterialButton btnSave = view.findViewById(R.id.btnPositive);
        MaterialButton btnCancel = view.findViewById(R.id.btnNegative);
        TextInputLayout layoutStatus = view.findViewById(R.id.layStatus);
        TextInputLayout layoutPlan = view.findViewById(R.id.layPlan);
        AutoCompleteTextView dropdownStatus = view.findViewById(R.id.dropAccountStatus);
        AutoCompleteTextView dropdownPlan = view.findViewById(R.id.dropPlan);

        // The title uses the field name exactly as passed, for example "Update Active Plan".
        tvTitle.setText("Update " + field);

        // ----------------- Account Status dropdown -----------------
        if (field.equalsIgnoreCase("Account Status")) {
            // Each branch installs its own Save handler; since the field matches at most one name,
            // at most one of them is ever attached.
            layoutStatus.setVisibility(View.VISIBLE);
            String[] statusOptions = {"Active", "Inactive", "Terminated", "Restricted"};
            dropdownStatus.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, statusOptions));
            // Passing false turns off filtering, so the prefilled value does not narrow the
            // dropdown to matching items.
            dropdownStatus.setText(value, false);
            // Writes the picked item's text into the box, which is the text the Save handler later
            // reads.
            dropdownStatus.setOnItemClickListener((parent, view1, position, id) ->
                    dropdownStatus.setText(parent.getItemAtPosition(position).toString())
            );

            btnSave.setOnClickListener(v -> {
                String selectedStatus = dropdownStatus.getText().toString().trim();

                // Show toast if no change
                if (value.equals(selectedStatus)) {
                    Toast.makeText(context, "No changes made", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (listener != null) listener.onSaveClick(selectedStatus);
                dialog.dismiss();
            });
        } else {
            // The status block is hidden unless the field is Account Status, so a plan edit shows
            // only the plan dropdown.
            layoutStatus.setVisibility(View.GONE);
        }

        // ----------------- Active Plan dropdown -----------------
        if (field.equalsIgnoreCase("Active Plan")) {
            // Same flow as the status block, with the plan labels as options.
            layoutPlan.setVisibility(View.VISIBLE);
            String[] planOptions = {"Free", "Standard", "Premium", "Enterprise"};
            dropdownPlan.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, planOptions));
            dropdownPlan.setText(value, false);
            dropdownPlan.setOnItemClickListener((parent, view1, position, id) ->
                    dropdownPlan.setText(parent.getItemAtPosition(position).toString())
            );

            // Same no-change rule: reopening with "Premium" and saving "Premium" only shows the
            // toast.
            btnSave.setOnClickListener(v -> {
                String selectedPlan = dropdownPlan.getText().toString().trim();

                // Show toast if no change
                if (value.equals(selectedPlan)) {
                    Toast.makeText(context, "No changes made", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (listener != null) listener.onSaveClick(selectedPlan);
                dialog.dismiss();
            });
        } else {
            // The plan block is hidden for any field other than Active Plan.
            layoutPlan.setVisibility(View.GONE);
        }

        // ----------------- Cancel -----------------
        btnCancel.setOnClickListener(v -> {
            // Dismisses before notifying, so the listener runs with the dialog already gone.
            dialog.dismiss();
            if (listener != null) listener.onCancelClick();
        });

        dialog.show();
    }

    /**
     * Read-only transaction sheet. It uses the context argument rather than the instance one for
     * inflating and colours, and shows each button only when its label is non-empty.
     */
    public void showDialogHistory(
            Context context,
            Transaction transaction,
            String positiveText,
            View.OnClickListener positiveListener,
            String negativeText,
            View.OnClickListener negativeListener
    ) {
        // Inflate the custom layout
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_premium_history, null);

        // Find views
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvStatus = view.findViewById(R.id.tvStatus);
        TextView tvReceiverUID = view.findViewById(R.id.tvReceiverUID);
        TextView tvAmount = view.findViewById(R.id.tvAmount);
        TextView tvBusinessName = view.findViewById(R.id.tvBusinessName);
        TextView tvTrxType = view.findViewById(R.id.tvTrxType);
        TextView tvOldBalance = view.findViewById(R.id.tvOldBalance);
        TextView tvNewBalance = view.findViewById(R.id.tvNewBalance);
        TextView tvTrx = view.findViewById(R.id.tvTrx);
        TextView tvDate = view.findViewById(R.id.tvDate);
        TextView tvTime = view.findViewById(R.id.tvTime);
        TextView tvDesc = view.findViewById(R.id.tvDesc);
        TextView tvReceiverName = view.findViewById(R.id.tvReceiverName);
        MaterialButton btnPositive = view.findViewById(R.id.btnPositive);
        MaterialButton btnNegative = view.findViewById(R.id.btnNegative);

        // Set transaction data
        tvTitle.setText("Transaction Details");
        // Status, reference id and description are displayed exactly as the Transaction supplies
        // them.
        tvStatus.setText(transaction.status());

        // The balances are concatenated unformatted, so a value of 250.0 shows as "250.0 BDT".
        tvOldBalance.setText(transaction.old_balance() + " BDT");
        tvNewBalance.setText(transaction.new_balance() + " BDT");


        tvTrx.setText(transaction.reference_id());
        // Only a type equal to "Credit" in any case takes this branch; every other type is shown
        // as an outgoing debit.
        if (transaction.transaction_type().equalsIgnoreCase("Credit")) {
            // For a credit the UID shown is super_admin_id, and the amount gets a plus sign: 500
            // shows as "+500 BDT" in the verified colour.
            tvReceiverUID.setText(transaction.super_admin_id());
            tvAmount.setText("+" + transaction.amount() + " BDT");
            tvAmount.setTextColor(ContextCompat.getColor(context, R.color.status_verified)); // green
            tvTrxType.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryDarkVariant));
            tvTrxType.setText(transaction.transaction_type());
        } else {
            // For any other type the UID shown is admin_id and the amount gets a minus sign, so
            // 500 shows as "-500 BDT" in red.
            tvReceiverUID.setText(transaction.admin_id());
            tvAmount.setText("-" + transaction.amount() + " BDT");
            tvAmount.setTextColor(ContextCompat.getColor(context, R.color.red));
            tvTrxType.setText(transaction.transaction_type());
            tvTrxType.setTextColor(ContextCompat.getColor(context, R.color.status_unverified));
        }


        // Date and time are both taken from the same created_at string through DateTimeHelper.
        tvDate.setText(DateTimeHelper.formatDate(transaction.created_at()));
        tvTime.setText(DateTimeHelper.formatTimeFromDateTime(transaction.created_at()));
        tvDesc.setText(transaction.description());

        // Set button texts and visibility
        if (positiveText != null && !positiveText.isEmpty()) {
            // This handler is only temporary; the one set after the dialog is built replaces it.
            btnPositive.setText(positiveText);
            btnPositive.setVisibility(View.VISIBLE);
            btnPositive.setOnClickListener(v -> {
                if (positiveListener != null) positiveListener.onClick(v);
            });
        } else {
            // A blank or null label hides the button, although the later code still gives it a
            // click handler.
            btnPositive.setVisibility(View.GONE);
        }

        if (negativeText != null && !negativeText.isEmpty()) {
            btnNegative.setText(negativeText);
            btnNegative.setVisibility(View.VISIBLE);
            btnNegative.setOnClickListener(v -> {
                if (negativeListener != null) negativeListener.onClick(v);
            });
        } else {
            btnNegative.setVisibility(View.GONE);
        }

        // Store view globally
        lastDialogView = view;

        // Build dialog
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.PremiumDialog)
                .setView(view)
                .setCancelable(true)
                .create();

        // Set button actions (dismiss after listener)
        btnPositive.setOnClickListener(v -> {
            // Set after the earlier handler and therefore the one that runs: it calls the caller's
            // listener, if any, and then always dismisses.
            if (positiveListener != null) positiveListener.onClick(v);
            dialog.dismiss();
        });
        btnNegative.setOnClickListener(v -> {
            if (negativeListener != null) negativeListener.onClick(v);
            dialog.dismiss();
        });

        // lastDialogView already points at this sheet's view, so the caller can reach its widgets
        // after the dialog is shown.
        dialog.show();
    }

    public interface SavePlanDialogListener {
        /**
         * Receives the new value as entered or picked; a Plan Duration value keeps its " Days"
         * suffix.
         */
        void onSaveClick(String value);

        /**
         * Called only from the Cancel button, since the dialog cannot be dismissed by back press
         * or an outside tap.
         */
        void onCancelClick();
    }

    /**
     * Edits one plan attribute, chosen by an exact, case-sensitive field name. All inputs start
     * hidden, only the matching one is shown and prefilled, and Save reads back that same input.
     */
    public void showPlanDataEditDialog(String oldData, String field, SavePlanDialogListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.plan_data_edit_dialog, null);

        TextView update_title = view.findViewById(R.id.update_title);
        MaterialButton btnPositive = view.findViewById(R.id.btnPositive);
        MaterialButton btnNegative = view.findViewById(R.id.btnNegative);

        // Input field layouts
        TextInputLayout layPlanPrice = view.findViewById(R.id.layPlanPrice);
        TextInputLayout layPlanDuration = view.findViewById(R.id.layPlanDuration);
        TextInputLayout layMaxUserCreate = view.findViewById(R.id.layMaxUserCreate);
        TextInputLayout layMaxApiCallsPerDay = view.findViewById(R.id.layMaxApiCalls);
        TextInputLayout layCommissionEditable = view.findViewById(R.id.layCommissionEditable);
        TextInputLayout layAdsEnable = view.findViewById(R.id.layAdsEnabled);
        TextInputLayout layPrioritySupport = view.findViewById(R.id.layPrioritySupport);
        TextInputLayout layCustomDomain = view.findViewById(R.id.layCustomDomainUse);
        TextInputLayout layStatus = view.findViewById(R.id.layStatus);

        // Dropdown fields
        AutoCompleteTextView dropdownPlanDuration = view.findViewById(R.id.dropdownPlanDuration);
        AutoCompleteTextView dropdownCommissionEditable = view.findViewById(R.id.dropdownCommissionEditable);
        AutoCompleteTextView dropdownAdsEnable = view.findViewById(R.id.dropdownAdsEnabled);
        AutoCompleteTextView dropdownPrioritySupport = view.findViewById(R.id.dropdownPrioritySupport);
        AutoCompleteTextView dropdownCustomDomain = view.findViewById(R.id.dropdownCustomDomainUse);
        AutoCompleteTextView dropdownStatus = view.findViewById(R.id.dropdownPlanStatus);

        // Text fields
        TextInputEditText etPlanPrice = view.findViewById(R.id.etPlanPrice);
        TextInputEditText etMaximumUserCreate = view.findViewById(R.id.etMaxUserCreate);
        TextInputEditText etMaximumAPIperDay = view.findViewById(R.id.etMaxApiCallsPerDay);

        // The title repeats the field name verbatim, for example "Update Plan Price".
        update_title.setText("Update " + field);

        // Dropdown options
        String[] DURATION = {"7 Days", "15 Days", "30 Days", "45 Days", "60 Days", "90 Days", "120 Days", "150 Days", "180 Days"};
        String[] COMMISSION_EDIT_ABLE = {"Yes", "No"};
        String[] ADS_ENABLE = {"Active", "Inactive"};
        String[] PRIORITY_SUPPORT = {"Active", "Inactive"};
        String[] CUSTOM_DOMAIN = {"Available", "Unavailable"};
        String[] PLAN_STATUS = {"Active", "Inactive"};

        // Adapters are attached before the prefill below, and that prefill passes false so the
        // stored text does not filter these lists.
        dropdownPlanDuration.setAdapter(new ArrayAdapter<>(context, R.layout.dropdown_item, DURATION));
        dropdownCommissionEditable.setAdapter(new ArrayAdapter<>(context, R.layout.dropdown_item, COMMISSION_EDIT_ABLE));
        dropdownAdsEnable.setAdapter(new ArrayAdapter<>(context, R.layout.dropdown_item, ADS_ENABLE));
        dropdownPrioritySupport.setAdapter(new ArrayAdapter<>(context, R.layout.dropdown_item, PRIORITY_SUPPORT));
        dropdownCustomDomain.setAdapter(new ArrayAdapter<>(context, R.layout.dropdown_item, CUSTOM_DOMAIN));
        dropdownStatus.setAdapter(new ArrayAdapter<>(context, R.layout.dropdown_item, PLAN_STATUS));

        // Hide all layouts initially
        layPlanPrice.setVisibility(View.GONE);
        // Hiding everything first means a field name that matches no case leaves the form with no
        // visible input.
        layPlanDuration.setVisibility(View.GONE);
        layMaxUserCreate.setVisibility(View.GONE);
        layCommissionEditable.setVisibility(View.GONE);
        layAdsEnable.setVisibility(View.GONE);
        layPrioritySupport.setVisibility(View.GONE);
        layCustomDomain.setVisibility(View.GONE);
        layStatus.setVisibility(View.GONE);
        layMaxApiCallsPerDay.setVisibility(View.GONE);

        // Show relevant field
        switch (field) {
            // Each case shows one layout and prefills it only when oldData is non-null; a null
            // oldData leaves the input empty.
            case "Plan Price":
                layPlanPrice.setVisibility(View.VISIBLE);
                if (oldData != null) etPlanPrice.setText(oldData);
                break;

            case "Plan Duration":
                layPlanDuration.setVisibility(View.VISIBLE);
                // The stored duration is a bare number, so "30" is shown as "30 Days" to match the
                // dropdown labels.
                if (oldData != null) dropdownPlanDuration.setText(oldData + " Days", false);
                break;

            case "Maximum User Create":
                layMaxUserCreate.setVisibility(View.VISIBLE);
                if (oldData != null) etMaximumUserCreate.setText(oldData);
                break;

            case "Maximum API Calls Per Day":
                layMaxApiCallsPerDay.setVisibility(View.VISIBLE);
                if (oldData != null) etMaximumAPIperDay.setText(oldData);
                break;

            case "Commission Editable":
                layCommissionEditable.setVisibility(View.VISIBLE);
                if (oldData != null) dropdownCommissionEditable.setText(oldData, false);
                break;

            case "Ads Enabled":
                layAdsEnable.setVisibility(View.VISIBLE);
                if (oldData != null) dropdownAdsEnable.setText(oldData, false);
                break;

            case "Priority Support":
                layPrioritySupport.setVisibility(View.VISIBLE);
                if (oldData != null) dropdownPrioritySupport.setText(oldData, false);
                break;

            case "Custom Domain Use":
                layCustomDomain.setVisibility(View.VISIBLE);
                // The old value here is a full sentence rather than a label: only that exact
                // sentence, ignoring case, preselects "Available", and any other text or null
                // preselects "Unavailable".
                if (oldData != null && oldData.equalsIgnoreCase("Custom domain support is enabled for this plan")) {
                    dropdownCustomDomain.setText("Available", false);
                } else {
                    dropdownCustomDomain.setText("Unavailable", false);
                }
                break;

            case "Plan Status":
                layStatus.setVisibility(View.VISIBLE);
                if (oldData != null) dropdownStatus.setText(oldData, false);
                break;
        }

        // Build dialog
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.PremiumDialog)
                .setView(view)
                .setCancelable(false)
                .create();

        // Save button logic
        btnPositive.setOnClickListener(v -> {
            // Stays empty only when the field matches no case below.
            String newData = "";
            switch (field) {
                case "Plan Price":
                    // Text inputs are trimmed, so "  199 " is saved as "199"; an empty result
                    // marks the field and keeps the dialog open.
                    newData = etPlanPrice.getText().toString().trim();
                    if (newData.isEmpty()) {
                        etPlanPrice.setError("Enter Plan Price");
                        return;
                    }
                    break;
                case "Maximum User Create":
                    newData = etMaximumUserCreate.getText().toString().trim();
                    if (newData.isEmpty()) {
                        etMaximumUserCreate.setError("Enter Maximum User Create");
                        return;
                    }
                    break;
                case "Maximum API Calls Per Day":
                    newData = etMaximumAPIperDay.getText().toString().trim();
                    if (newData.isEmpty()) {
                        etMaximumAPIperDay.setError("Enter Maximum Api Calls Per Day");
                        return;
                    }
                    break;
                case "Plan Duration":
                    // The dropdown text keeps its suffix, so picking 45 Days sends "45 Days" to
                    // the listener, not "45".
                    newData = dropdownPlanDuration.getText().toString().trim();
                    if (newData.isEmpty()) {
                        dropdownPlanDuration.setError("Select Plan Duration");
                        return;
                    }
                    break;
                case "Commission Editable":
                    newData = dropdownCommissionEditable.getText().toString().trim();
                    if (newData.isEmpty()) {
                        dropdownCommissionEditable.setError("Select Commission Editable");
                        return;
                    }
                    break;
                case "Ads Enabled":
                    newData = dropdownAdsEnable.getText().toString().trim();
                    if (newData.isEmpty()) {
                        dropdownAdsEnable.setError("Select Ads Enable or Not");
                        return;
                    }
                    break;
                case "Priority Support":
                    newData = dropdownPrioritySupport.getText().toString().trim();
                    if (newData.isEmpty()) {
                        dropdownPrioritySupport.setError("Select Priority Support");
                        return;
                    }
                    break;
                case "Custom Domain Use":
                    newData = dropdownCustomDomain.getText().toString().trim();
                    if (newData.isEmpty()) {
                        dropdownCustomDomain.setError("Select Custom Domain");
                        return;
                    }
                    break;
                case "Plan Status":
                    newData = dropdownStatus.getText().toString().trim();
                    if (newData.isEmpty()) {
                        dropdownStatus.setError("Select Plan Status");
                        return;
                    }
                    break;
            }

            // The duration is shown with a " Days" suffix, so the old value is compared in that form.
            String shownOldData = field.equals("Plan Duration") && oldData != null ? oldData + " Days" : oldData;
            if (shownOldData != null && shownOldData.equals(newData)) {
                Toast.makeText(context, "No changes made", Toast.LENGTH_SHORT).show();
                return;
            }

            // Reached only when the value differs from the shown old value or oldData is null.
            if (listener != null) listener.onSaveClick(newData);
            dialog.dismiss();
        });

        // Cancel button logic
        btnNegative.setOnClickListener(v -> {
            // This dialog is not cancelable, so Save and this button are the only ways out; Cancel
            // dismisses before notifying.
            dialog.dismiss();
            if (listener != null) listener.onCancelClick();
        });

        dialog.show();
    }







    // ==================== LISTENERS ====================

    public interface SaveSMSDialogListener {
        /**
         * Receives the trimmed new value for the one SMS setting being edited.
         */
        void onSaveClick(String value);

        void onCancelClick();
    }

    /**
     * Same single-field pattern as the plan editor, for SMS gateway settings. Field names are
     * matched exactly and case-sensitively; Status and SMS Type use dropdowns, while the other
     * fields are free text.
     */
    public void showSMSDataEditDialog(String oldData, String field,
                                      SaveSMSDialogListener listener) {


        // Inflate custom layout
        View view = LayoutInflater.from(context).inflate(R.layout.sms_data_edit_dialog, null);

        TextView update_title = view.findViewById(R.id.update_title);
        MaterialButton btnPositive = view.findViewById(R.id.btnPositive);
        MaterialButton btnNegative = view.findViewById(R.id.btnNegative);

        // Layouts
        TextInputLayout laySmsGatewayName = view.findViewById(R.id.laySmsGatewayName);
        TextInputLayout laySmsSenderId = view.findViewById(R.id.laySmsSenderID);
        TextInputLayout layApiUrl = view.findViewById(R.id.layApiURL);
        TextInputLayout layApiKey = view.findViewById(R.id.layApiKey);
        TextInputLayout laySmsType = view.findViewById(R.id.laySmsType);
        TextInputLayout layStatus = view.findViewById(R.id.layStatus);

        AutoCompleteTextView dropdownSmsType = view.findViewById(R.id.dropdownSmsType);
        AutoCompleteTextView dropdownStatus = view.findViewById(R.id.dropdownStatus);

        TextInputEditText etSmsSenderId = view.findViewById(R.id.etSmsSenderID);
        TextInputEditText etSmsGatewayName = view.findViewById(R.id.etSmsGatewayName);
        TextInputEditText etApiUrl = view.findViewById(R.id.etApiUrl);
        TextInputEditText etApiKey = view.findViewById(R.id.etApiKey);

        update_title.setText("Update " + field);

        // Dropdown options
        String[] smsTypes = {"Transactional", "Promotional"};
        // These labels are the only choices the SMS Type dropdown offers, and the choice is sent
        // as its label text.
        dropdownSmsType.setAdapter(new ArrayAdapter<>(context, R.layout.dropdown_item, smsTypes));

        String[] smsStatus = {"Active", "Inactive"};
        dropdownStatus.setAdapter(new ArrayAdapter<>(context, R.layout.dropdown_item, smsStatus));

        // Hide all layouts initially
        laySmsGatewayName.setVisibility(View.GONE);
        // All six inputs start hidden and the switch below shows just one.
        laySmsSenderId.setVisibility(View.GONE);
        layApiUrl.setVisibility(View.GONE);
        layApiKey.setVisibility(View.GONE);
        laySmsType.setVisibility(View.GONE);
        layStatus.setVisibility(View.GONE);

        // Pre-fill based on field
        switch (field) {
            // Text fields are prefilled only when oldData is non-null.
            case "SMS Gateway Name":
                laySmsGatewayName.setVisibility(View.VISIBLE);
                if (oldData != null) etSmsGatewayName.setText(oldData);
                break;

            case "SMS Sender ID":
                laySmsSenderId.setVisibility(View.VISIBLE);
                if (oldData != null) etSmsSenderId.setText(oldData);
                break;

            case "SMS API Url":
                layApiUrl.setVisibility(View.VISIBLE);
                if (oldData != null) etApiUrl.setText(oldData);
                break;

            case "API Key":
                layApiKey.setVisibility(View.VISIBLE);
                if (oldData != null) etApiKey.setText(oldData);
                break;

            case "SMS Type":
                laySmsType.setVisibility(View.VISIBLE);
                // Dropdown prefill passes false so the stored text does not filter the option
                // list.
                if (oldData != null) dropdownSmsType.setText(oldData, false);
                break;

            case "Status":
                layStatus.setVisibility(View.VISIBLE);
                if (oldData != null) dropdownStatus.setText(oldData, false);
                break;
        }

        // Build dialog
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.PremiumDialog)
                .setView(view)
                .setCancelable(false)
                .create();

        // Save button logic
        btnPositive.setOnClickListener(v -> {


            String newData = "";
            // The cases mirror the prefill switch; a field outside them leaves newData empty and
            // skips validation.
            switch (field) {

                case "Status":
                    newData = dropdownStatus.getText().toString().trim();
                    if (newData.isEmpty()) {
                        dropdownStatus.setError("Select SMS Status");
                        return;
                    }
                    break;

                case "SMS API Url":
                    newData = etApiUrl.getText().toString().trim();
                    if (newData.isEmpty()) {
                        etApiUrl.setError("Enter API Url");
                        return;
                    }
                    break;

                case "SMS Sender ID":
                    newData = etSmsSenderId.getText().toString().trim();
                    if (newData.isEmpty()) {
                        etSmsSenderId.setError("Enter SMS Sender ID");
                        return;
                    }
                    break;

                case "API Key":
                    newData = etApiKey.getText().toString().trim();
                    if (newData.isEmpty()) {
                        etApiKey.setError("Enter API Key");
                        return;
                    }
                    break;

                case "SMS Gateway Name":
                    newData = etSmsGatewayName.getText().toString().trim();
                    if (newData.isEmpty()) {
                        etSmsGatewayName.setError("Enter SMS Gateway Name");
                        return;
                    }
                    break;

                case "SMS Type":
                    newData = dropdownSmsType.getText().toString().trim();
                    if (newData.isEmpty()) {
                        dropdownSmsType.setError("Select SMS Type");
                        return;
                    }
                    break;
            }

            // The comparison is exact: newData is trimmed but oldData is not, so an old value of
            // "abc " compared with "abc" counts as a change and reaches the listener.
            if (oldData != null && oldData.equals(newData)) {
                Toast.makeText(context, "No changes made", Toast.LENGTH_SHORT).show();
                return;
            }

            // Dismissal follows the listener call, so the listener runs while the dialog is still
            // showing.
            if (listener != null) listener.onSaveClick(newData);
            dialog.dismiss();
        });
        btnNegative.setOnClickListener(v -> {
            // Not cancelable, so this button is the only way to close without saving.
            dialog.dismiss();
            if (listener != null) listener.onCancelClick();
        });

        dialog.show();
    }

    // ==================== LISTENERS ====================

    public interface SaveEmailDialogListener {
        /**
         * Receives the trimmed new value for one SMTP setting.
         */
        void onSaveClick(String value);

        void onCancelClick();
    }

    /**
     * Same single-field pattern for SMTP settings. Gateway name, port, encryption and status are
     * dropdowns and the rest are text fields, all chosen by an exact field name.
     */
    public void showEmailDataEditDialog(String oldData, String field,
                                        SaveEmailDialogListener listener) {

        // Inflate custom layout
        View view = LayoutInflater.from(context).inflate(R.layout.email_data_edit_dialog, null);

        TextView update_title = view.findViewById(R.id.update_title);
        MaterialButton btnPositive = view.findViewById(R.id.btnPositive);
        MaterialButton btnNegative = view.findViewById(R.id.btnNegative);

        // Layouts
        TextInputLayout layEmailGatewayName = view.findViewById(R.id.layEmailGatewayName);
        TextInputLayout laySMTPHost = view.findViewById(R.id.laySMTPHost);
        TextInputLayout laySMTPPort = view.findViewById(R.id.laySMTPPort);
        TextInputLayout laySMTPUsername = view.findViewById(R.id.laySMTPUserName);
        TextInputLayout laySMTPPassword = view.findViewById(R.id.laySMTPPassword);
        TextInputLayout layReplyToEmail = view.findViewById(R.id.layReplyToEmail);
        TextInputLayout layReplyToBusinessName = view.findViewById(R.id.layReplyToBusinessName);
        TextInputLayout layEncryptionType = view.findViewById(R.id.layEmcryptionType);
        TextInputLayout layStatus = view.findViewById(R.id.layStatus);

        // Dropdowns
        AutoCompleteTextView dropdownEmailGatewayName = view.findViewById(R.id.dropdownGatewayName);
        AutoCompleteTextView dropdownSMTPPort = view.findViewById(R.id.dropdownSMTPPort);
        AutoCompleteTextView dropdownEncryptionType = view.findViewById(R.id.dropdownEncriptionType);
        AutoCompleteTextView dropdownStatus = view.findViewById(R.id.dropdownStatus);


        TextInputEditText etSMTPHost = view.findViewById(R.id.etSmtpHost);
        TextInputEditText etSMTPUsername = view.findViewById(R.id.etSmtpUserName);
        TextInputEditText etSMTPPassword = view.findViewById(R.id.etSmtpPassword);
        TextInputEditText etReplyToEmail = view.findViewById(R.id.etReplytoEmail);
        TextInputEditText etReplyToBusinessName = view.findViewById(R.id.etReplytoName);


        update_title.setText("Update " + field);

        // Dropdown options
        String[] gatewayNames = {"Gmail SMTP", "Primary SMTP", "Backup SMTP"};
        // The gateway name can be chosen only from these fixed labels.
        dropdownEmailGatewayName.setAdapter(new ArrayAdapter<>(context, R.layout.dropdown_item, gatewayNames));

        String[] ports = {"25", "465", "587"};
        // Ports are offered as text labels, so the listener gets strings such as "587" rather than
        // numbers.
        dropdownSMTPPort.setAdapter(new ArrayAdapter<>(context, R.layout.dropdown_item, ports));

        String[] encryptionTypes = {"SSL", "TLS", "NONE"};
        dropdownEncryptionType.setAdapter(new ArrayAdapter<>(context, R.layout.dropdown_item, encryptionTypes));

        String[] emailStatus = {"Active", "Inactive"};
        dropdownStatus.setAdapter(new ArrayAdapter<>(context, R.layout.dropdown_item, emailStatus));

        // Hide all layouts initially
        layEmailGatewayName.setVisibility(View.GONE);
        // Every layout starts hidden, and only the one matching the field is shown below.
        laySMTPHost.setVisibility(View.GONE);
        laySMTPPort.setVisibility(View.GONE);
        laySMTPUsername.setVisibility(View.GONE);
        laySMTPPassword.setVisibility(View.GONE);
        layReplyToEmail.setVisibility(View.GONE);
        layReplyToBusinessName.setVisibility(View.GONE);
        layEncryptionType.setVisibility(View.GONE);
        layStatus.setVisibility(View.GONE);

        // Pre-fill based on field
        switch (field) {
            // The dropdown prefills pass false to keep the lists unfiltered; the text fields are
            // set directly, and all of them only when oldData is non-null.
            case "SMTP Email Gateway Name":
                layEmailGatewayName.setVisibility(View.VISIBLE);
                if (oldData != null) dropdownEmailGatewayName.setText(oldData, false);
                break;

            case "SMTP Host":
                laySMTPHost.setVisibility(View.VISIBLE);
                if (oldData != null) etSMTPHost.setText(oldData);
                break;

            case "SMTP Port":
                laySMTPPort.setVisibility(View.VISIBLE);
                if (oldData != null) dropdownSMTPPort.setText(oldData, false);
                break;

            case "SMTP Username":
                laySMTPUsername.setVisibility(View.VISIBLE);
                if (oldData != null) etSMTPUsername.setText(oldData);
                break;

            case "SMTP Password":
                laySMTPPassword.setVisibility(View.VISIBLE);
                if (oldData != null) etSMTPPassword.setText(oldData);
                break;

            case "Reply To Email":
                layReplyToEmail.setVisibility(View.VISIBLE);
                if (oldData != null) etReplyToEmail.setText(oldData);
                break;

            case "Reply To Business Name":
                layReplyToBusinessName.setVisibility(View.VISIBLE);
                if (oldData != null) etReplyToBusinessName.setText(oldData);
                break;

            case "Encryption Type":
                layEncryptionType.setVisibility(View.VISIBLE);
                if (oldData != null) dropdownEncryptionType.setText(oldData, false);
                break;

            case "Status":
                layStatus.setVisibility(View.VISIBLE);
                if (oldData != null) dropdownStatus.setText(oldData, false);
                break;
        }

        // Build the dialog
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.PremiumDialog)
                .setView(view)
                .setCancelable(false)
                .create();

        // 🔹 Handle save button
        btnPositive.setOnClickListener(v -> {
            String newData = "";

            // Each case reads the same input that the prefill switch showed; an empty value marks
            // that input and keeps the dialog open.
            switch (field) {
                case "SMTP Email Gateway Name":
                    newData = dropdownEmailGatewayName.getText().toString().trim();
                    if (newData.isEmpty()) {
                        dropdownEmailGatewayName.setError("Select Gateway Name");
                        return;
                    }
                    break;

                case "SMTP Host":
                    newData = etSMTPHost.getText().toString().trim();
                    if (newData.isEmpty()) {
                        etSMTPHost.setError("Enter SMTP Host");
                        return;
                    }
                    break;

                case "SMTP Port":
                    // Reads the dropdown's text, so whatever text the box holds, trimmed, is what
                    // gets saved.
                    newData = dropdownSMTPPort.getText().toString().trim();
                    if (newData.isEmpty()) {
                        dropdownSMTPPort.setError("Select Port");
                        return;
                    }
                    break;

                case "SMTP Username":
                    newData = etSMTPUsername.getText().toString().trim();
                    if (newData.isEmpty()) {
                        etSMTPUsername.setError("Enter Username");
                        return;
                    }
                    break;

                case "SMTP Password":
                    newData = etSMTPPassword.getText().toString().trim();
                    if (newData.isEmpty()) {
                        etSMTPPassword.setError("Enter Password");
                        return;
                    }
                    break;

                case "Reply To Email":
                    newData = etReplyToEmail.getText().toString().trim();
                    if (newData.isEmpty()) {
                        etReplyToEmail.setError("Enter Email");
                        return;
                    }
                    break;

                case "Reply To Business Name":
                    newData = etReplyToBusinessName.getText().toString().trim();
                    if (newData.isEmpty()) {
                        etReplyToBusinessName.setError("Enter Name");
                        return;
                    }
                    break;

                case "Encryption Type":
                    newData = dropdownEncryptionType.getText().toString().trim();
                    if (newData.isEmpty()) {
                        dropdownEncryptionType.setError("Select Encryption");
                        return;
                    }
                    break;

                case "Status":
                    newData = dropdownStatus.getText().toString().trim();
                    if (newData.isEmpty()) {
                        dropdownStatus.setError("Select Status");
                        return;
                    }
                    break;
            }

            // 🔹 No changes check
            if (oldData != null && oldData.equals(newData)) {
                Toast.makeText(context, "No changes made", Toast.LENGTH_SHORT).show();
                return;
            }

            // Called with the trimmed value, and the dialog is dismissed afterwards.
            if (listener != null) listener.onSaveClick(newData);
            dialog.dismiss();
        });

        // 🔹 Cancel button
        btnNegative.setOnClickListener(v -> {
            dialog.dismiss();
            // The listener is notified after the dialog is already dismissed.
            if (listener != null) listener.onCancelClick();
        });

        dialog.show();
    }



    // ==================== LISTENERS ====================

    public interface SaveDialogListener {
        /**
         * Receives the entered text; for the balance fields this is the amount to add, not the new
         * total.
         */
        void onSaveClick(String value);

        void onCancelClick();
    }

    /**
     * Generic one-value editor with three modes: the two balance fields take an amount to add and
     * preview the resulting total, Application Charge Status uses an Active/Inactive dropdown, and
     * every other field is a prefilled text box. A field named Date of Birth is also filled
     * through a date picker.
     */
    public void showDataEditDialog(String oldData, String field, SaveDialogListener listener)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.data_edit_dialog, null);

        TextView update_title = view.findViewById(R.id.update_title);
        TextView tvNewBalance = view.findViewById(R.id.tvNewBalanceShow);
        MaterialButton btnPositive = view.findViewById(R.id.btnPositive);
        MaterialButton btnNegative = view.findViewById(R.id.btnNegative);

        TextInputEditText etEditData = view.findViewById(R.id.etEditData);
        TextInputLayout appCharge = view.findViewById(R.id.layAppCharge);
        TextInputLayout layoutEditData = view.findViewById(R.id.layoutEditData);
        AutoCompleteTextView dropAppCharge = view.findViewById(R.id.dropAppChargeStatus);

        boolean isBalanceField =
                field.equalsIgnoreCase("SMS Balance") ||
                        field.equalsIgnoreCase("Account Main Balance");

        // Only "SMS Balance" and "Account Main Balance", in any case, use the add-amount mode.
        if (isBalanceField) {
            // Main balance and SMS balance differ only in the title and in the prefixes of the
            // preview line.
            boolean isMain = field.equalsIgnoreCase("Account Main Balance");

            update_title.setText(isMain ? "Add Account Balance" : "Add SMS Balance");

            tvNewBalance.setVisibility(View.VISIBLE);

            double oldBalance = 0.0;

            // A null oldData is treated as "0"; text that does not parse leaves the old balance at
            // 0.0, and no error is shown.
            try {
                oldBalance = Double.parseDouble(oldData != null ? oldData : "0");
            } catch (Exception ignored) {
            }

            // Starts blank because the box takes an increment, not the current balance.
            etEditData.setText(""); // empty always

            String availablePrefix = isMain ? "Available Main Balance : " : "Available Balance : ";
            String newPrefix = isMain ? "New Main Balance : " : "New Balance : ";

            // Formatted with Locale.US so the decimal separator is always a dot, for example 150.5
            // becomes "150.50 BDT".
            tvNewBalance.setText(availablePrefix + String.format(Locale.US, "%.2f", oldBalance) + " BDT");

            // A copy the anonymous TextWatcher can capture, since Java needs captured locals to be
            // effectively final and oldBalance is assigned inside the try.
            double finalOldBalance = oldBalance;

            etEditData.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The preview is recomputed from the whole text on every change, so it never
                    // builds on an earlier preview.
                    String input = s.toString().trim();

                    // A lone dot cannot be parsed yet, so it shows the available balance instead
                    // of falling into the error branch.
                    if (input.isEmpty() || input.equals(".")) {
                        tvNewBalance.setText(availablePrefix +
                                String.format(Locale.US, "%.2f", finalOldBalance) + " BDT");
                        return;
                    }

                    try {
                        // With an old balance of 150.50, typing "20" previews "New Main Balance :
                        // 170.50 BDT"; a negative entry such as "-20" previews 130.50.
                        double add = Double.parseDouble(input);
                        double newBalance = finalOldBalance + add;

                        tvNewBalance.setText(newPrefix +
                                String.format(Locale.US, "%.2f", newBalance) + " BDT");

                    } catch (Exception e) {
                        // Text that does not parse as a number drops back to the available-balance
                        // line.
                        tvNewBalance.setText(availablePrefix +
                                String.format(Locale.US, "%.2f", finalOldBalance) + " BDT");
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

        } else if (field.equalsIgnoreCase("Application Charge Status")) {

            // Swaps the text box for the status dropdown and hides the balance preview.
            layoutEditData.setVisibility(View.GONE);
            appCharge.setVisibility(View.VISIBLE);

            tvNewBalance.setVisibility(View.GONE);

            update_title.setText("Update Application Charge Status");

            List<String> statusList = Arrays.asList("Active", "Inactive");

            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                    context,
                    R.layout.dropdown_item,
                    statusList
            );

            dropAppCharge.setAdapter(adapter);

            // The old status is preselected only when it is non-empty, using setText with false so
            // the list is not filtered.
            if (oldData != null && !oldData.isEmpty()) {
                dropAppCharge.setText(oldData, false);
            }

        } else {

            // Plain text mode: the old value is placed in the box and the hint repeats the field
            // name.
            layoutEditData.setVisibility(View.VISIBLE);
            appCharge.setVisibility(View.GONE);

            tvNewBalance.setVisibility(View.GONE);

            update_title.setText("Update " + field);

            etEditData.setText(oldData != null ? oldData : "");
            etEditData.setHint(field);
            // Puts the cursor at the end of the prefilled text, ready to append or delete.
            etEditData.setSelection(etEditData.getText().length());
        }

        // Not cancelable, so Save and Cancel are the only ways to close it.
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.PremiumDialog)
                .setView(view)
                .setCancelable(false)
                .create();

        // The text box stops taking focus, so no keyboard opens; a tap opens the date picker and
        // the picked date replaces the text.
        if (field.equalsIgnoreCase("Date of Birth")) {
            etEditData.setFocusable(false);
            etEditData.setClickable(true);
            etEditData.setCursorVisible(false);

            etEditData.setOnClickListener(v -> {
                // The picker always opens on today's date, not on the date already in the box.
                Calendar calendar = Calendar.getInstance();

                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        context,
                        (view1, year1, month1, dayOfMonth) -> {
                            Calendar selectedDate = Calendar.getInstance();
                            // The picker's month is zero-based, like Calendar's, so it is passed
                            // through without adjustment.
                            selectedDate.set(year1, month1, dayOfMonth);

                            // The English locale fixes the month names: 5 March 2001 is written as
                            // "05 March, 2001".
                            SimpleDateFormat sdf =
                                    new SimpleDateFormat("dd MMMM, yyyy", Locale.ENGLISH);

                            etEditData.setText(sdf.format(selectedDate.getTime()));
                        },
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                );

                datePickerDialog.show();
            });
        }

        btnPositive.setOnClickListener(v -> {

            String newData = "";

            // The dropdown is read only in status mode; every other mode reads the text box.
            if (field.equalsIgnoreCase("Application Charge Status")) {

                newData = dropAppCharge.getText().toString().trim();

                if (newData.isEmpty()) {
                    dropAppCharge.setError("Select status");
                    return;
                }

            } else {
                // Guards against a null Editable and treats it as empty text, which is then
                // rejected below.
                newData = etEditData.getText() != null
                        ? etEditData.getText().toString().trim()
                        : "";

                if (newData.isEmpty()) {
                    etEditData.setError("Field cannot be empty");
                    return;
                }
            }

            // A balance field takes an amount to add, so an amount equal to the shown balance is a
            // change too.
            if (!isBalanceField && oldData != null && oldData.equals(newData)) {
                Toast.makeText(context, "No changes made", Toast.LENGTH_SHORT).show();
                return;
            }

            // Balance modes always reach this call once the amount is non-empty, because of the
            // exemption above.
            if (listener != null) listener.onSaveClick(newData);

            dialog.dismiss();
        });

        btnNegative.setOnClickListener(v -> {
            // Dismisses before notifying, like the other editors.
            dialog.dismiss();
            if (listener != null) listener.onCancelClick();
        });

        dialog.show();
    }

    // ==================== LISTENERS ====================
    public interface UpdateDialogListener {
        /**
         * onUpdateClick comes from the update button; onLaterClick only from the Later button,
         * which a forced update hides.
         */
        void onUpdateClick();

        void onLaterClick();
    }

    /**
     * updateType 0 is optional: cancelable and with Later shown. 1 is forced: not cancelable and
     * with Later hidden. Any other value is not cancelable but still shows Later.
     */
    public void showUpdateDialog(String title, String message, int updateType, int net_SDK, String net_apk_size, int net_version_code, String net_version_name, UpdateDialogListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_app_update, null);

        TextView tvTitle = view.findViewById(R.id.update_title);
        TextView tvMessage = view.findViewById(R.id.update_message);
        MaterialButton btnUpdate = view.findViewById(R.id.btnPositive);
        MaterialButton btnLater = view.findViewById(R.id.btnNegative);

        // The server message is placed between a fixed header and footer; for example version
        // "2.1" with build 21 gives the line "New Version     : 2.1 (Build 21)".
        String newMessage = "A new version of this app is available!\n\n" +
                "New Version     : " + net_version_name + " (Build " + net_version_code + ")\n" +
                "Download Size : " + net_apk_size + "\n" +
                "SDK Version      : " + net_SDK + "\n\n" +
                message +
                "\n\nPlease update to enjoy the latest features and improvements.";

        // Set title & message
        tvTitle.setText(title);
        tvMessage.setText(newMessage);

        // Build dialog
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.PremiumDialog)
                .setView(view)
                .setCancelable(updateType == 0)
                .create();

        // Positive button: Update Now
        btnUpdate.setOnClickListener(v -> {
            // Dismisses first, then hands the update action to the caller.
            dialog.dismiss();
            if (listener != null) listener.onUpdateClick();
        });


        // Adjust layout based on force update
        if (updateType == 1) {
            // With Later hidden and cancel disabled, a forced update can be left only through the
            // update button.
            btnLater.setVisibility(View.GONE);
        } else {
            btnLater.setVisibility(View.VISIBLE);
            btnLater.setOnClickListener(v -> {
                dialog.dismiss();
                if (listener != null) listener.onLaterClick();
            });
        }

        dialog.show();
    }

    // ==================== Add Announcement Dialog ====================
    public interface OnAddAnnouncementListener {
        /**
         * status arrives as 1 for Published and 0 for Draft.
         */
        void onSubmit(String title, int status, String message);
    }


    /**
     * Serves both creating and editing an announcement: the caller supplies the button labels and
     * the starting values, and the integer status is turned into a label and back.
     */
    public void showAddAnnouncementDialog(
            String positiveText,
            String negativeText,
            String title,
            String message,
            int status,
            OnAddAnnouncementListener listener) {

        AlertDialog.Builder builder =
                new AlertDialog.Builder(context, R.style.PremiumDialog);

        View dialogView =
                LayoutInflater.from(context)
                        .inflate(R.layout.add_announsment_dialog_premium, null);

        builder.setView(dialogView);
        builder.setCancelable(false);

        // Built as not cancelable, so the buttons are the only way to close it.
        AlertDialog dialog = builder.create();

        Button btnPositive = dialogView.findViewById(R.id.btnPositive);
        Button btnNegative = dialogView.findViewById(R.id.btnNegative);

        TextInputEditText etTitle = dialogView.findViewById(R.id.etTitle);
        TextInputEditText etMessage = dialogView.findViewById(R.id.etMessage);
        AutoCompleteTextView dropStatus = dialogView.findViewById(R.id.dropStatus);

        // Set up dropdown options
        String[] statusOptions = {"Published", "Draft"};
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(context, R.layout.dropdown_item, statusOptions);
        dropStatus.setAdapter(adapter);

        // Set provided values
        etTitle.setText(title);
        // The given title and message are placed in the boxes as they are, for the user to edit.
        etMessage.setText(message);

        // Map int to text
        String statusText = status == 1 ? "Published" : "Draft";
        // Only 1 maps to "Published"; 0 and every other number show "Draft".
        dropStatus.setText(statusText, false);

        // Both labels are used as given; no button is hidden, even for a blank label.
        btnPositive.setText(positiveText);
        btnNegative.setText(negativeText);

        btnPositive.setOnClickListener(v -> {
            String t = etTitle.getText().toString().trim();
            String m = etMessage.getText().toString().trim();
            String s = dropStatus.getText().toString().trim();

            // Checks stop at the first empty value in the order title, status, message, and mark
            // that input.
            if (t.isEmpty()) {
                etTitle.setError("Title required");
                return;
            }
            if (s.isEmpty()) {
                dropStatus.setError("Select status");
                return;
            }
            if (m.isEmpty()) {
                etMessage.setError("Message required");
                return;
            }

            // Converts the label back: "Published" gives 1 and anything else gives 0.
            int selectedStatus = s.equals("Published") ? 1 : 0;

            if (listener != null) listener.onSubmit(t, selectedStatus, m);
            dialog.dismiss();
        });

        // Cancel just closes; the listener has no cancel callback.
        btnNegative.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }


    /**
     * Shows a confirmation that closes itself after two seconds and then runs onDismiss. A null
     * title falls back to "Success", while a null second title or message hides that line.
     */
    public void showSuccessDialog(String title, String secTitle, String message, Runnable onDismiss) {
        View view = LayoutInflater.from(context).inflate(R.layout.success_dialog, null);
        TextView txtTitle = view.findViewById(R.id.txtTitle);
        TextView txtSecTitle = view.findViewById(R.id.txtSecTitle);
        TextView txtMessage = view.findViewById(R.id.txtMessage);

        // Use fallback values if null
        txtTitle.setText(title != null ? title : "Success");

        // A null secTitle hides the line; otherwise it is shown with the given text.
        if (secTitle == null) {
            txtSecTitle.setVisibility(View.GONE);
        } else {
            txtSecTitle.setVisibility(View.VISIBLE);
            txtSecTitle.setText(secTitle != null ? secTitle : "Welcome to");
        }

        // The message line follows the same rule: hidden when null, shown otherwise.
        if (message == null) {
            txtMessage.setVisibility(View.GONE);
        } else {
            txtMessage.setVisibility(View.VISIBLE);
            txtMessage.setText(message != null ? message : "Welcome to");
        }

        // Animation
        View animatedView = (View) txtTitle.getParent();
        // The title's parent container starts at 80% scale and fully transparent, then grows to
        // full size and opacity over 600 ms.
        animatedView.setScaleX(0.8f);
        animatedView.setScaleY(0.8f);
        animatedView.setAlpha(0f);
        animatedView.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(600).start();

        AlertDialog dialog = new AlertDialog.Builder(context, R.style.PremiumDialog)
                .setView(view)
                .setCancelable(false)
                .create();

        // Not cancelable, so only the timer below closes it.
        dialog.show();

        // Posted to the main looper, so the dismiss and the callback both run on the UI thread two
        // seconds after show.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                // Checks isShowing so that a dialog already gone, for example with its window
                // closed, is not dismissed a second time.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Runs after the timer whether or not the dialog was still showing.
                if (onDismiss != null) {
                    onDismiss.run();
                }
            } catch (Exception e) {
                // Any exception from dismiss or the callback is only printed, so it does not crash
                // the delayed task.
                e.printStackTrace();
            }
        }, 2000); // 2 seconds
    }


    // ==================== DIALOG METHOD ====================
    public void showDialog(
            String title,
            String message,
            Drawable icon,
            String positiveText,
            View.OnClickListener positiveListener,
            String neutralText,
            View.OnClickListener neutralListener,
            String negativeText,
            View.OnClickListener negativeListener) {

        // General message dialog with up to three buttons; each is shown only when its label is
        // non-empty, and each runs its listener and then dismisses.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_premium, null);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        ImageView ivIcon = view.findViewById(R.id.ivIcon);
        Button btnPositive = view.findViewById(R.id.btnPositive);
        Button btnNeutral = view.findViewById(R.id.btnNeutral);
        Button btnNegative = view.findViewById(R.id.btnNegative);
        CardView iconCard = view.findViewById(R.id.iconCard);

        // ----------------- Title & Message -----------------
        tvTitle.setText(title != null ? title : "");
        // Null title or message become empty text, so the views never show the word "null".
        tvMessage.setText(message != null ? message : "");

        // ----------------- Icon Handling -----------------
        if (icon != null) {
            // The icon card is shown only when a drawable is given.
            ivIcon.setImageDrawable(icon);
            iconCard.setVisibility(View.VISIBLE);
        } else {
            iconCard.setVisibility(View.GONE);
        }

        // ----------------- Build Dialog -----------------
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.PremiumDialog)
                .setView(view)
                .setCancelable(false)
                .create();

        // ----------------- Button Handling -----------------
        if (positiveText != null && !positiveText.isEmpty()) {
            // Being not cancelable, the visible buttons are the only way to close this dialog.
            btnPositive.setText(positiveText);
            btnPositive.setVisibility(View.VISIBLE);
            btnPositive.setOnClickListener(v -> {
                // The listener runs before dismissal, so it can still read the dialog's views.
                if (positiveListener != null) positiveListener.onClick(v);
                dialog.dismiss();
            });
        } else {
            btnPositive.setVisibility(View.GONE);
        }

        if (neutralText != null && !neutralText.isEmpty()) {
            btnNeutral.setText(neutralText);
            btnNeutral.setVisibility(View.VISIBLE);
            btnNeutral.setOnClickListener(v -> {
                if (neutralListener != null) neutralListener.onClick(v);
                dialog.dismiss();
            });
        } else {
            btnNeutral.setVisibility(View.GONE);
        }

        if (negativeText != null && !negativeText.isEmpty()) {
            btnNegative.setText(negativeText);
            btnNegative.setVisibility(View.VISIBLE);
            btnNegative.setOnClickListener(v -> {
                if (negativeListener != null) negativeListener.onClick(v);
                dialog.dismiss();
            });
        } else {
            btnNegative.setVisibility(View.GONE);
        }

        dialog.show();
    }

    /**
     * Same button rules as showDialog, with the logo as the fixed icon; the neutral button is not
     * configured by this method.
     */
    public void dialogLogoutAndExit(
            String title,
            String message,
            String positiveText,
            View.OnClickListener positiveListener,
            String negativeText,
            View.OnClickListener negativeListener) {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_premium, null);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        ImageView ivIcon = view.findViewById(R.id.ivIcon);
        Button btnPositive = view.findViewById(R.id.btnPositive);
        Button btnNegative = view.findViewById(R.id.btnNegative);
        CardView iconCard = view.findViewById(R.id.iconCard);

        tvTitle.setText(title != null ? title : "");
        tvMessage.setText(message != null ? message : "");
        // The icon is always the logo; the icon card's visibility is left as the layout defines
        // it.
        ivIcon.setImageResource(R.drawable.logo);

        AlertDialog dialog = new AlertDialog.Builder(context, R.style.PremiumDialog)
                .setView(view)
                .setCancelable(false)
                .create();

        // POSITIVE BUTTON
        if (positiveText != null && !positiveText.isEmpty()) {
            btnPositive.setText(positiveText);
            btnPositive.setVisibility(View.VISIBLE);
            btnPositive.setOnClickListener(v -> {
                // The listener, if given, runs first, and the dialog then always closes.
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
                dialog.dismiss();
            });
        } else {
            btnPositive.setVisibility(View.GONE);
        }

        // NEGATIVE BUTTON
        if (negativeText != null && !negativeText.isEmpty()) {
            btnNegative.setText(negativeText);
            btnNegative.setVisibility(View.VISIBLE);
            btnNegative.setOnClickListener(v -> {
                if (negativeListener != null) {
                    negativeListener.onClick(v);
                }
                dialog.dismiss();
            });
        } else {
            btnNegative.setVisibility(View.GONE);
        }

        dialog.show();
    }


    /**
     * Behaves like dialogLogoutAndExit: the logo icon, optional positive and negative buttons, and
     * no cancel by back press.
     */
    public void dialogAppReset(
            String title,
            String message,
            String positiveText,
            View.OnClickListener positiveListener,
            String negativeText,
            View.OnClickListener negativeListener) {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_premium, null);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        ImageView ivIcon = view.findViewById(R.id.ivIcon);
        Button btnPositive = view.findViewById(R.id.btnPositive);
        Button btnNegative = view.findViewById(R.id.btnNegative);
        CardView iconCard = view.findViewById(R.id.iconCard);

        tvTitle.setText(title != null ? title : "");
        tvMessage.setText(message != null ? message : "");
        // The logo is set here regardless of the caller, so this dialog has no icon parameter.
        ivIcon.setImageResource(R.drawable.logo);

        AlertDialog dialog = new AlertDialog.Builder(context, R.style.PremiumDialog)
                .setView(view)
                .setCancelable(false)
                .create();

        // POSITIVE BUTTON
        if (positiveText != null && !positiveText.isEmpty()) {
            btnPositive.setText(positiveText);
            btnPositive.setVisibility(View.VISIBLE);
            btnPositive.setOnClickListener(v -> {
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
                dialog.dismiss();
            });
        } else {
            btnPositive.setVisibility(View.GONE);
        }

        // NEGATIVE BUTTON
        if (negativeText != null && !negativeText.isEmpty()) {
            btnNegative.setText(negativeText);
            btnNegative.setVisibility(View.VISIBLE);
            btnNegative.setOnClickListener(v -> {
                if (negativeListener != null) {
                    negativeListener.onClick(v);
                }
                dialog.dismiss();
            });
        } else {
            btnNegative.setVisibility(View.GONE);
        }

        dialog.show();
    }



    /**
     * A single no-internet dialog per instance. Retry runs the caller's listener, then checks
     * connectivity through the host BaseActivity; on success it shows a success message and closes
     * itself after one second, otherwise it shows a failure message and stays open.
     */
    public void noInternetDialog(
            String title,
            String message,
            String positiveText, // Reload
            View.OnClickListener positiveListener,
            String negativeText, // Close
            View.OnClickListener negativeListener) {

        // Avoid creating multiple dialogs
        if (noInternetDialog != null && noInternetDialog.isShowing()) return;

        // Reached only when no dialog from this instance is showing, so a dialog that was
        // dismissed earlier is simply replaced.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_no_internet, null);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        ImageView ivIcon = view.findViewById(R.id.ivIcon);
        Button btnRetry = view.findViewById(R.id.btnRetry);
        Button btnClose = view.findViewById(R.id.btnClose);

        tvTitle.setText(title != null ? title : "");
        tvMessage.setText(message != null ? message : "");
        ivIcon.setImageResource(R.drawable.logo);

        // Stored in the field so the Retry and Close handlers, dismissDialogNoInternetDialog and
        // isShowingNoInternetDialog all act on this same dialog.
        noInternetDialog = new AlertDialog.Builder(context, R.style.PremiumDialog)
                .setView(view)
                .setCancelable(false)
                .create();

        // RETRY BUTTON
        if (positiveText != null && !positiveText.isEmpty()) {
            btnRetry.setText(positiveText);
            btnRetry.setVisibility(View.VISIBLE);
            btnRetry.setOnClickListener(v -> {
                // The caller's reload runs before the connectivity check, so the check does not
                // wait for anything the reload starts.
                if (positiveListener != null) positiveListener.onClick(v);

                // Check internet connection
                boolean connected = ((BaseActivity) context).isInternetAvailable();
                // When offline the dialog stays open with the retry-failed text. When online the
                // text changes and a dismiss is posted on the view 1000 ms later; the method
                // reference binds to the dialog stored in the field at that moment.
                if (!connected) {
                    // Show still not connected message dynamically
                    tvMessage.setText(context.getString(R.string.no_internet_retry_failed));
                } else {
                    // Show connected message dynamically
                    tvMessage.setText(context.getString(R.string.no_internet_retry_success));
                    // Close dialog after 1 second
                    view.postDelayed(noInternetDialog::dismiss, 1000);
                }
            });
        } else {
            btnRetry.setVisibility(View.GONE);
        }

        // CLOSE BUTTON
        if (negativeText != null && !negativeText.isEmpty()) {
            btnClose.setText(negativeText);
            btnClose.setVisibility(View.VISIBLE);
            btnClose.setOnClickListener(v -> {
                if (negativeListener != null) negativeListener.onClick(v);
                // Dismisses but leaves the field set; the isShowing check in the guard still lets
                // a later call build a new dialog.
                noInternetDialog.dismiss();
            });
        } else {
            btnClose.setVisibility(View.GONE);
        }

        noInternetDialog.show();
    }


    /**
     * Three-step reset flow on one dialog. Send Code requests an email OTP and reveals the six
     * digit boxes, Verify checks the code and then reveals either the password pair or the PIN
     * field according to changeType, and Continue validates those and closes. emailText is shown
     * read-only and is the address the code goes to.
     */
    public void showCustomDialogForForgetPassword(
            String emailText,
            String title,
            String message,
            Drawable icon,
            String positiveText,
            View.OnClickListener positiveListener,
            String neutralText,
            View.OnClickListener neutralListener,
            String negativeText,
            View.OnClickListener negativeListener) {

        // Inflate Layout
        View view = LayoutInflater.from(context).inflate(R.layout.forgetpass_dialog, null);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessageForgot = view.findViewById(R.id.tvMessageForgot);
        ImageView ivIcon = view.findViewById(R.id.ivIcon);

        // Inputs
        TextInputEditText etEmail = view.findViewById(R.id.etEmail);
        TextInputEditText etPassword = view.findViewById(R.id.etPassword);
        TextInputEditText etConfirmPassword = view.findViewById(R.id.etConfirmPassword);
        TextInputEditText etPin = view.findViewById(R.id.etPin);

        // Layouts
        TextInputLayout layoutPassword = view.findViewById(R.id.layoutPassword);
        TextInputLayout layoutConfirmPassword = view.findViewById(R.id.layoutConfirmPassword);
        TextInputLayout layPin = view.findViewById(R.id.layPin);

        // Dropdown
        AutoCompleteTextView dropChangeType = view.findViewById(R.id.dropChangeType);

        // Index 0 is the password option and index 1 the PIN option; changeType stores that index.
        String[] changeTypes = {
                context.getString(R.string.change_password),
                context.getString(R.string.change_pin)
        };

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                context,
                android.R.layout.simple_dropdown_item_1line,
                changeTypes
        );

        dropChangeType.setAdapter(adapter);

        // 🔹 Track selected type with index
        dropChangeType.setOnItemClickListener((parent, v, position, id) -> {
            // Either branch stores the position itself, so the field ends up 0 for password or 1
            // for PIN; other positions leave it unchanged.
            if (position == 0) {
                this.changeType = position;   // ✅ Index (0 = Change Password)
            } else if (position == 1) {
                this.changeType = position;   // ✅ Index (1 = Change PIN)

            }
        });

        // Prefill old email
        etEmail.setText(emailText);
        // The email is shown but disabled, so the code is always sent to the given address.
        etEmail.setEnabled(false);

        LinearLayout otpLayout = view.findViewById(R.id.otpLayout);
        EditText otp1 = view.findViewById(R.id.otp1);
        EditText otp2 = view.findViewById(R.id.otp2);
        EditText otp3 = view.findViewById(R.id.otp3);
        EditText otp4 = view.findViewById(R.id.otp4);
        EditText otp5 = view.findViewById(R.id.otp5);
        EditText otp6 = view.findViewById(R.id.otp6);
        // Box order matters: the verify step joins the boxes in this order to build the code.
        EditText[] otpBoxes = {otp1, otp2, otp3, otp4, otp5, otp6};

        MaterialButton btnPositive = view.findViewById(R.id.btnPositive);
        MaterialButton btnNeutral = view.findViewById(R.id.btnNeutral);
        MaterialButton btnNegative = view.findViewById(R.id.btnNegative);

        // UI setup
        tvTitle.setText(title);
        tvMessageForgot.setText(message);

        if (icon != null) ivIcon.setImageDrawable(icon);

        // Only Send Code is visible at first; Verify and Continue appear later as each request
        // succeeds.
        btnPositive.setVisibility(View.VISIBLE);
        btnNeutral.setVisibility(View.GONE); // Verify hidden initially
        btnNegative.setVisibility(View.GONE); // Continue hidden initially

        otpLayout.setVisibility(View.GONE);

        layoutPassword.setVisibility(View.GONE);
        layoutConfirmPassword.setVisibility(View.GONE);

        // Build the dialog
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.PremiumDialog)
                .setView(view)
                .setCancelable(true)
                .create();

        // OTP auto focus movement
        for (int i = 0; i < otpBoxes.length; i++) {
            // A copy of the loop index that each watcher can capture, since the loop variable
            // changes.
            final int index = i;
            otpBoxes[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Once a box holds one character, focus moves to the next box; the last box
                    // keeps focus. Deleting a digit does not move focus back.
                    if (s.length() == 1 && index < otpBoxes.length - 1) {
                        otpBoxes[index + 1].requestFocus();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        // SEND CODE BUTTON
        btnPositive.setOnClickListener(v -> {
            // The email is read from the disabled box, so it is always the prefilled address.
            String email = etEmail.getText().toString().trim();

            // The backend makes the code and e-mails it. Its reply carries the token that the
            // verify step sends back with the typed code.
            Map<String, String> params = new HashMap<>();
            // The send_otp request asks for an email-type code for this address.
            params.put("otp_type", "email");
            params.put("email", email);
            apiManager.sendOtp("send_otp", params, new ApiRequest.ApiCallback() {
                @Override
                public void onSuccess(String response) {
                    // A reply without status 1, or one that fails to parse, has already been
                    // toasted by acceptedReply, and the dialog stays on this step.
                    JSONObject obj = acceptedReply(response);
                    if (obj == null) return;
                    JSONObject data = obj.optJSONObject("data");
                    // The token is stored for the verify step; a reply without a data object
                    // stores an empty token instead.
                    sharedPrefManager.setEmailOTPToken(data != null ? data.optString("otp_token") : "");

                    Toast.makeText(context, "Verification code sent to email", Toast.LENGTH_SHORT).show();

                    // Show OTP UI
                    otpLayout.setVisibility(View.VISIBLE);

                    // Switch buttons
                    btnPositive.setVisibility(View.GONE);
                    // Replaces Send Code with Verify, so a further code can be requested only by
                    // reopening the dialog.
                    btnNeutral.setVisibility(View.VISIBLE);

                    // The caller's listener runs only after a successful send, and receives the
                    // Send Code button.
                    if (positiveListener != null) positiveListener.onClick(v);
                }

                @Override
                public void onError(String errorMessage) {
                    // A transport error is shown as a toast and the dialog stays on the send step.
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        });

        // VERIFY CODE BUTTON
        btnNeutral.setOnClickListener(v -> {
            String otp = "";
            // Boxes are concatenated in order, so an empty box shortens the code: digits 1 to 5
            // with the last box empty give "12345", which fails the length check.
            for (EditText box : otpBoxes) otp += box.getText().toString();

            // Exactly six characters are required; the boxes' own content rules are set by the
            // layout.
            if (otp.length() != 6) {
                Toast.makeText(context, "Enter 6-digit code", Toast.LENGTH_SHORT).show();
                return;
            }

            // The backend checks the typed code against the one it e-mailed.
            Map<String, String> params = new HashMap<>();
            // Sends back the token saved by the send step along with the typed code.
            params.put("otp_token", sharedPrefManager.getEmailOtpToken());
            params.put("otp", otp);
            apiManager.sendOtp("verify_otp", params, new ApiRequest.ApiCallback() {
                @Override
                public void onSuccess(String response) {
                    // An unaccepted reply keeps the OTP boxes on screen so the code can be
                    // corrected and verified again.
                    JSONObject obj = acceptedReply(response);
                    if (obj == null) return;

                    Toast.makeText(context, "Code verified successfully", Toast.LENGTH_SHORT).show();

                    // Hide OTP UI and verify button
                    otpLayout.setVisibility(View.GONE);
                    btnNeutral.setVisibility(View.GONE);

                    // The value chosen in the type dropdown decides which fields appear: 0 shows
                    // the password pair and 1 shows the PIN field.
                    if (changeType == 0) {
                        // Show Password fields
                        layoutPassword.setVisibility(View.VISIBLE);
                        layoutConfirmPassword.setVisibility(View.VISIBLE);

                    } else if (changeType == 1) {
                        // Show PIN field only
                        layPin.setVisibility(View.VISIBLE);
                    }
                    // Show continue
                    btnNegative.setVisibility(View.VISIBLE);

                    // The caller is told about the verification only after it succeeds.
                    if (neutralListener != null) neutralListener.onClick(v);
                }

                @Override
                public void onError(String errorMessage) {
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        });

        // CONTINUE BUTTON
        btnNegative.setOnClickListener(v -> {

            // All three inputs are read, but only those matching changeType are checked.
            String password = etPassword.getText().toString().trim();
            String confirmPassword = etConfirmPassword.getText().toString().trim();
            String pin = etPin.getText().toString().trim();

            // Validate the passwords if Password type selected
            if (changeType == 0) {
                // The password may be any non-empty text, and the confirmation must match it
                // exactly.
                if (password.isEmpty()) {
                    etPassword.setError("Enter password");
                    etPassword.requestFocus();
                    return;
                }
                // The comparison uses trimmed values, so "abc " and "abc" count as matching.
                if (!password.equals(confirmPassword)) {
                    etConfirmPassword.setError("Password not match");
                    etConfirmPassword.requestFocus();
                    return;
                }
            }

            // Validate PIN if PIN type selected
            if (changeType == 1) {
                // The PIN must have at least four characters: "123" is rejected and "1234"
                // accepted.
                if (pin.isEmpty() || pin.length() < 4) {
                    etPin.setError(context.getString(R.string.error_pin));
                    etPin.requestFocus();
                    return;
                }

            }

            // Closes before calling the caller's listener, which receives only the clicked view,
            // not the entered values.
            dialog.dismiss();
            if (negativeListener != null) negativeListener.onClick(v);
        });

        dialog.show();
    }


    // ==================== DIALOG DISMISS ====================
    public void dismissDialogNoInternetDialog() {
        // Clears the reference only when the dialog was still showing.
        if (noInternetDialog != null && noInternetDialog.isShowing()) {
            noInternetDialog.dismiss();
            // Dropping the reference means isShowingNoInternetDialog returns false until a new
            // dialog is shown.
            noInternetDialog = null; // clear reference
        }
    }

    /**
     * True only while the dialog stored by the last noInternetDialog call is on screen.
     */
    public boolean isShowingNoInternetDialog() {
        return noInternetDialog != null && noInternetDialog.isShowing();
    }

    // ==================== PROGRESS DIALOG ====================
    public void showProgressDialog(String message, boolean cancelable) {
        // Every call builds and stores a new progress dialog, so hideProgressDialog closes only
        // the most recent one.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress_premium, null);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        // The caller decides whether back and outside taps may close it.
        progressDialog = new AlertDialog.Builder(context, R.style.PremiumDialog)
                .setView(view)
                .setCancelable(cancelable)
                .create();

        progressDialog.show();

        // Set window size after show
        if (progressDialog.getWindow() != null) {
            // Window settings are applied after show; the transparent background lets the layout's
            // own card shape show instead of the dialog frame.
            progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /** The backend's reply when it has status 1; otherwise null, after a toast with its message or the parse error. */
    private JSONObject acceptedReply(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            // optInt gives 0 when status is missing or not numeric, so such a reply counts as
            // rejected.
            if (obj.optInt("status") == 1) return obj;
            Toast.makeText(context, obj.optString("message"), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // A reply that is not valid JSON is reported with the parser's own message.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    public void hideProgressDialog() {
        // Does nothing if no progress dialog was shown or it is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns the instance value, which starts at 0.0.
     */
    public Double getCurrentBalance() {
        return currentBalance;
    }

}
