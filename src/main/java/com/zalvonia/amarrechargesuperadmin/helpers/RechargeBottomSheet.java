/*
 * Shows a recharge confirmation sheet listing a mobile number, operator and amount under
 * caller-supplied labels, and reports the outcome through OnTransferListener. Completing the hold
 * on the confirm button calls onTransferCompleted and closes the sheet, while dragging the sheet
 * to the hidden state calls onCancelled instead. onCreate builds the view and binds the
 * BottomSheetBehavior kept in behavior; show() applies the rounded background and re-expands the
 * sheet after layout; dismiss() slides the sheet down before the dialog is really removed. The
 * listener is read when each event fires, so it may be set any time before then.
 */
package com.zalvonia.amarrechargesuperadmin.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zalvonia.amarrechargesuperadmin.R;

public class RechargeBottomSheet extends BottomSheetDialog {

    /**
     * Display strings fixed at construction; none is null, because the constructor substitutes a
     * default for each null argument.
     */
    private final String mobile_number, operator, rechargeAmount, mobileNumberLabel, operatorLabel, amountLabel, title;
    /**
     * Optional; both callbacks check it for null before calling it.
     */
    private OnTransferListener onTransferListener;
    private BorderHalfOvalButton transferButton;
    /**
     * Set in onCreate only when the content view has a parent; show() uses it only when it is
     * non-null.
     */
    private BottomSheetBehavior<View> behavior;

    public interface OnTransferListener {
        void onTransferCompleted();
        void onCancelled();
    }

    public RechargeBottomSheet(
            @NonNull Context context,
            String mobile_number, String operator, String rechargeAmount,
            String mobileNumberLabel, String operatorLabel, String amountLabel, String title
    ) {
        super(context, R.style.BottomSheetDialogTheme);
        // Each null argument falls back to a fixed English default, so the TextViews never receive
        // null.
        this.mobile_number = mobile_number != null ? mobile_number : "Receiver";
        this.operator = operator != null ? operator : "Grameenphone";
        this.rechargeAmount = rechargeAmount != null ? rechargeAmount : "0 BDT";
        this.mobileNumberLabel = mobileNumberLabel != null ? mobileNumberLabel : "Mobile Number";
        this.operatorLabel = operatorLabel != null ? operatorLabel : "Operator";
        this.amountLabel = amountLabel != null ? amountLabel : "Recharge Amount";
        this.title = title != null ? title : "Conformations";
    }

    public void setOnTransferListener(OnTransferListener listener) {
        this.onTransferListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.bottom_sheet_confrom_recharge, null, false);
        setContentView(view);

        if (view == null) return;

        ImageView ivIcon = view.findViewById(R.id.ivIcon);
        TextView text01 = view.findViewById(R.id.text01);
        TextView text02 = view.findViewById(R.id.text02);
        TextView text03 = view.findViewById(R.id.text03);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvReceiverName = view.findViewById(R.id.tvReceiverName);
        TextView tvReceiverUID = view.findViewById(R.id.tvReceiverUID);
        TextView tvAmount = view.findViewById(R.id.tvAmount);
        // Values go to tvReceiverName, tvReceiverUID and tvAmount, and their labels to text01 to
        // text03 in the same order.
        transferButton = view.findViewById(R.id.borderHalfOvalButton);

        tvTitle.setText(title);
        tvReceiverName.setText(mobile_number);
        tvReceiverUID.setText(operator);
        tvAmount.setText(rechargeAmount);
        // Texts
        text01.setText(mobileNumberLabel);
        text02.setText(operatorLabel);
        text03.setText(amountLabel);

        // Icon
        Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.logo);
        transferButton.setButtonIcon(icon);
        transferButton.setButtonText("Tap to Confirm");

        // Complete listener
        transferButton.setOnHoldCompleteListener(() -> {
            // Success is reported before dismiss starts its 250 ms slide-out, so the listener runs
            // while the sheet is still on screen.
            if (onTransferListener != null) onTransferListener.onTransferCompleted();
            dismiss();
        });

        // Bottom sheet behavior setup
        View parent = (View) view.getParent();
        if (parent != null) {
            parent.setBackgroundResource(android.R.color.transparent);
            // BottomSheetBehavior.from throws IllegalArgumentException if the parent's layout
            // params carry no BottomSheetBehavior.
            behavior = BottomSheetBehavior.from(parent);

            // Desired height: slightly less than full screen
            int screenHeight = view.getResources().getDisplayMetrics().heightPixels;
            // 90% of the display height, e.g. 1800 px on a 2000 px screen. With skipCollapsed the
            // sheet goes from expanded straight to hidden when dragged down, rather than stopping
            // at this peek height.
            behavior.setPeekHeight((int) (screenHeight * 0.9)); // 90% height
            behavior.setSkipCollapsed(true);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            // State and slide callback
            behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // Only reaching the hidden state counts as a cancel; a drag that settles back
                    // to expanded reports nothing.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        if (onTransferListener != null) onTransferListener.onCancelled();
                        dismiss();
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    if (getWindow() != null) {
                        // slideOffset runs from -1 (hidden) through 0 (collapsed) to 1 (expanded),
                        // so the dim is 0.9 when expanded, 0.4 at the peek and 0.15 halfway toward
                        // hidden.
                        float dim = 0.4f + slideOffset / 2;
                        getWindow().setDimAmount(dim);
                    }
                }
            });
        }

        // Taps outside the sheet are ignored, but the dialog stays cancelable.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    @Override
    public void show() {
        super.show();

        // Rounded background on actual sheet
        View bottomSheet = findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            bottomSheet.setBackgroundResource(R.drawable.bg_bottom_sheet_rounded);
            // Posted so the expanded state is applied after the sheet has been laid out.
            bottomSheet.post(() -> {
                if (behavior != null) behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            });
        }
    }

    @Override
    public void dismiss() {
        // If the sheet view is absent, the dialog closes at once. Otherwise the sheet slides down
        // by its own height over 250 ms, and super.dismiss() runs only in the end action, after
        // the animation.
        View sheet = findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet != null) {
            sheet.animate()
                    .translationY(sheet.getHeight())
                    .setDuration(250)
                    .withEndAction(() -> super.dismiss())
                    .start();
        } else {
            super.dismiss();
        }
    }
}
