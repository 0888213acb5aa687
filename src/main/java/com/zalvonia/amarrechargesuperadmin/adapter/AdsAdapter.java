/*
 * Shows a list of ads in a RecyclerView. Each row's layout holds a banner, a popup and a slider
 * section, and only the section that matches the ad's type is made visible. onBindViewHolder hides
 * every section and picks a bind method by the lower-cased type. Each bind method fills in the
 * texts, loads the image with Picasso, wires its button to openUrl and colours two badges through
 * setAdStatus and setActiveStatus. Taps and long presses on the whole row go to the
 * OnAdsClickListener given at construction.
 */
package com.zalvonia.amarrechargesuperadmin.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.zalvonia.amarrechargesuperadmin.R;
import com.zalvonia.amarrechargesuperadmin.models.AdsModel;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AdsAdapter extends RecyclerView.Adapter<AdsAdapter.ViewHolder> {

    /**
     * Callbacks for a tap or long press on a whole row, both given the ad bound to that row. Taps
     * on a section's own button open the redirect link instead and do not reach these.
     */
    public interface OnAdsClickListener {
        void onAdsClick(AdsModel model);
        void onAdsLongClick(AdsModel model);
    }

    /**
     * Context used to start link intents, show toasts and resolve colour resources.
     */
    private final Context context;
    /**
     * Held as given and read by position on every bind; a null list is reported as zero rows.
     */
    private final List<AdsModel> adsList;
    private final OnAdsClickListener listener;

    public AdsAdapter(Context context, List<AdsModel> adsList, OnAdsClickListener listener) {
        this.context = context;
        this.adsList = adsList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ads_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        AdsModel model = adsList.get(position);

        // Hide all views first
        holder.bannerAdsView.setVisibility(View.GONE);
        holder.popUpAdsView.setVisibility(View.GONE);
        holder.sliderAdsView.setVisibility(View.GONE);

        // Locale.ROOT keeps the lower-casing independent of the device language, so "Banner" or
        // "BANNER" both pick the banner section. Any other type matches no case, and the row keeps
        // all three sections hidden while staying clickable.
        switch (model.getAd_type().toLowerCase(Locale.ROOT)) {

            case "banner":
                bindBanner(holder, model);
                break;

            case "popup":
                bindPopup(holder, model);
                break;

            case "slider":
                bindSlider(holder, model);
                break;
        }

        // The listeners are set again on every bind, so a recycled holder reports the ad now at
        // its position, not the one it showed before.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onAdsClick(model);
        });

        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) listener.onAdsLongClick(model);
            // Returns true even when there is no listener, so the long press is always consumed.
            return true;
        });
    }

    // =================== BANNER ===================
    private void bindBanner(ViewHolder holder, AdsModel model) {
        // Only the banner section is shown; the counts, button and badges read the same model
        // fields as the other two types.
        holder.bannerAdsView.setVisibility(View.VISIBLE);

        holder.bannerAdsButtonText.setText(model.getButton_text());
        // Counts are joined to a label as text, so 12 clicks shows "Click - 12".
        holder.clickText.setText("Click - " + model.getTotal_clicks());
        holder.viewText.setText("Views - " + model.getTotal_views());

        // The section button opens the ad's redirect link itself, while a tap elsewhere on the row
        // still goes to the listener.
        holder.btnBannerAds.setOnClickListener(v -> openUrl(model.getRedirect_url()));

        // Shows the banner drawable while loading and the shared lock icon if the load fails.
        // Picasso also cancels an earlier request for the same ImageView when the holder is
        // reused.
        Picasso.get()
                .load(model.getBanner_image())
                .placeholder(R.drawable.banner)
                .error(R.drawable.shield_lock_24px)
                .into(holder.bannerImage);

        // The end date drives the Live/Expired badge, and the status text drives the second badge.
        setAdStatus(holder.adsRunningStatus, holder.bannerAdsCardRunning, model.getEnd_date());
        setActiveStatus(holder.tvStatus, holder.statusCard, model.getStatus());
    }

    // =================== POPUP ===================
    private void bindPopup(ViewHolder holder, AdsModel model) {
        // Same steps as the banner, applied to the popup views; the image is still read from
        // getBanner_image, with the popup drawable as placeholder.
        holder.popUpAdsView.setVisibility(View.VISIBLE);

        holder.popUpAdsButtonTxt.setText(model.getButton_text());
        holder.popupClick.setText("Click - " + model.getTotal_clicks());
        holder.popupView.setText("Views - " + model.getTotal_views());

        holder.popUpAdsButton.setOnClickListener(v -> openUrl(model.getRedirect_url()));

        Picasso.get()
                .load(model.getBanner_image())
                .placeholder(R.drawable.popup)
                .error(R.drawable.shield_lock_24px)
                .into(holder.popupImage);

        setAdStatus(holder.popRuningstatus, holder.popRuningstatusCard, model.getEnd_date());
        setActiveStatus(holder.tvPopStatus, holder.popStatusCard, model.getStatus());
    }

    // =================== SLIDER ===================
    private void bindSlider(ViewHolder holder, AdsModel model) {
        // Same steps again, applied to the slider views, with the slider drawable as placeholder.
        holder.sliderAdsView.setVisibility(View.VISIBLE);

        holder.sliderAdsButtonTxt.setText(model.getButton_text());
        holder.sliderClick.setText("Click - " + model.getTotal_clicks());
        holder.sliderView.setText("Views - " + model.getTotal_views());

        holder.sliderAdsButton.setOnClickListener(v -> openUrl(model.getRedirect_url()));

        Picasso.get()
                .load(model.getBanner_image())
                .placeholder(R.drawable.slider)
                .error(R.drawable.shield_lock_24px)
                .into(holder.sliderImage);

        setAdStatus(holder.sliderRunningStatus, holder.sliderRunningCard, model.getEnd_date());
        setActiveStatus(holder.tvSliderStatus, holder.tvSliderStatusCard, model.getStatus());
    }

    /**
     * Does nothing for a null or empty URL. Otherwise it hands the URL to any app that handles
     * ACTION_VIEW, started from this adapter's context. When no app can open it, a toast says so.
     */
    private void openUrl(String url) {
        if (url == null || url.isEmpty()) return;

        // Uri.parse does not validate the text, so a link with no scheme may find no handler and
        // end in the toast branch.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No app found to open this link", Toast.LENGTH_SHORT).show();
        }
    }

    // =================== STATUS ===================
    private void setAdStatus(TextView txtStatus, MaterialCardView card, String endDate) {
        // The end time must be written as yyyy-MM-dd HH:mm:ss and is read in the device's default
        // time zone. A text that does not fit throws ParseException and falls to the Unknown
        // branch.
        try {
            // A new formatter is made per call, so no formatter state is shared between binds.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date now = new Date();
            Date end = sdf.parse(endDate);

            // after() is strict: an end later than now shows Live on the secondary tint, and an
            // end equal to or before now shows Expired in red.
            if (end != null && end.after(now)) {
                txtStatus.setText("Live");
                txtStatus.setTextColor(ContextCompat.getColor(context, R.color.colorOnPrimary));
                card.setBackgroundTintList(
                        ContextCompat.getColorStateList(context, R.color.colorSecondary));
            } else {
                txtStatus.setText("Expired");
                txtStatus.setTextColor(ContextCompat.getColor(context, R.color.red));
                card.setBackgroundTintList(
                        ContextCompat.getColorStateList(context, R.color.darkOnSurface));
            }

        } catch (Exception e) {
            // The card loses the Live or Expired tint a recycled row may still carry.
            txtStatus.setText("Unknown");
            txtStatus.setTextColor(Color.GRAY);
            card.setBackgroundTintList(null);
        }
    }

    private void setActiveStatus(TextView tv, MaterialCardView card, String status) {

        // Putting the literal first makes a null status fall to the else branch instead of
        // throwing, and "active" or "ACTIVE" also count as active. Both branches show the status
        // text as received; only the colours differ.
        if ("Active".equalsIgnoreCase(status)) {
            tv.setText(status);
            tv.setTextColor(ContextCompat.getColor(context, R.color.colorOnPrimary));
            card.setBackgroundTintList(
                    ContextCompat.getColorStateList(context, R.color.status_verified));
        } else {
            tv.setText(status);
            tv.setTextColor(ContextCompat.getColor(context, R.color.red));
            card.setBackgroundTintList(
                    ContextCompat.getColorStateList(context, R.color.darkOnSurface));
        }
    }

    @Override
    public int getItemCount() {
        return adsList != null ? adsList.size() : 0;
    }

    // =================== VIEW HOLDER ===================
    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Each holder keeps the views of all three sections, looked up once, so one holder can be
         * rebound to any ad type.
         */
        LinearLayout bannerAdsView, popUpAdsView, sliderAdsView;

        TextView bannerAdsButtonText, clickText, viewText, adsRunningStatus, tvStatus;
        MaterialCardView btnBannerAds, bannerAdsCardRunning, statusCard;
        ImageView bannerImage;

        TextView popUpAdsButtonTxt, popupClick, popupView, popRuningstatus, tvPopStatus;
        MaterialCardView popUpAdsButton, popRuningstatusCard, popStatusCard;
        ImageView popupImage;

        TextView sliderAdsButtonTxt, sliderClick, sliderView, sliderRunningStatus, tvSliderStatus;
        MaterialCardView sliderAdsButton, sliderRunningCard, tvSliderStatusCard;
        ImageView sliderImage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // Banner
            bannerAdsView = itemView.findViewById(R.id.bannerAdsView);
            bannerAdsButtonText = itemView.findViewById(R.id.bannerAdsButtonText);
            clickText = itemView.findViewById(R.id.clickText);
            viewText = itemView.findViewById(R.id.viewText);
            adsRunningStatus = itemView.findViewById(R.id.adsRunningStatus);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            btnBannerAds = itemView.findViewById(R.id.btnBannerAds);
            bannerAdsCardRunning = itemView.findViewById(R.id.bannerAdsCardRunning);
            statusCard = itemView.findViewById(R.id.statusCard);
            bannerImage = itemView.findViewById(R.id.bannerImage);

            // Popup
            popUpAdsView = itemView.findViewById(R.id.popUpAdsView);
            popUpAdsButtonTxt = itemView.findViewById(R.id.popUpAdsButtonTxt);
            popupClick = itemView.findViewById(R.id.popupClick);
            popupView = itemView.findViewById(R.id.popupView);
            popRuningstatus = itemView.findViewById(R.id.popRuningstatus);
            tvPopStatus = itemView.findViewById(R.id.tvPopStatus);
            popUpAdsButton = itemView.findViewById(R.id.popUpAdsButton);
            popRuningstatusCard = itemView.findViewById(R.id.popRuningstatusCard);
            popStatusCard = itemView.findViewById(R.id.popStatusCard);
            popupImage = itemView.findViewById(R.id.popupImage);

            // Slider
            sliderAdsView = itemView.findViewById(R.id.sliderAdsView);
            sliderAdsButtonTxt = itemView.findViewById(R.id.sliderAdsButtonTxt);
            sliderClick = itemView.findViewById(R.id.sliderClick);
            sliderView = itemView.findViewById(R.id.sliderView);
            sliderRunningStatus = itemView.findViewById(R.id.sliderRunningStatus);
            tvSliderStatus = itemView.findViewById(R.id.tvSliderStatus);
            sliderAdsButton = itemView.findViewById(R.id.sliderAdsButton);
            sliderRunningCard = itemView.findViewById(R.id.sliderRunningCard);
            tvSliderStatusCard = itemView.findViewById(R.id.tvSliderStatusCard);
            sliderImage = itemView.findViewById(R.id.sliderImage);
        }
    }
}
