/*
 * Builds a navigation drawer list in a RecyclerView, with rows grouped under headers and rows that
 * have sub-items working as an accordion. expandedPosition is the shared state: binding reads it
 * to show or hide the sub-item container and to turn the arrow, and taps change it and rebind the
 * rows affected. Sub-items are inflated fresh into the container each time the open row is bound,
 * fade in, and drive an expanding height animation. Taps on a row without sub-items, or on a
 * sub-item, go to the DrawerClickListener; a sub-item tap also collapses the open group.
 */
package com.zalvonia.amarrechargesuperadmin.adapter;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.zalvonia.amarrechargesuperadmin.R;
import com.zalvonia.amarrechargesuperadmin.models.MenuModel;
import com.zalvonia.amarrechargesuperadmin.models.SubMenuModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.ViewHolder> {

    private final Context context;
    private final List<MenuModel> list;
    /**
     * Adapter position of the one open group, or -1 when none is open, so at most one group is
     * expanded at a time.
     */
    private int expandedPosition = -1;
    private final DrawerClickListener listener;
    private final Set<String> displayedGroups = new HashSet<>();


    public DrawerAdapter(Context context,
                         List<MenuModel> list,
                         DrawerClickListener listener) {

        this.context = context;
        this.list = list;
        this.listener = listener;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_main_menu, parent, false);

        return new ViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder,
                                 int position) {
        MenuModel model = list.get(position);
        boolean isExpanded = (position == expandedPosition);
        // A header shows only on the first row or when the group name differs from the row above,
        // so rows of one group must be adjacent. Groups A, A, B give headers at rows 0 and 2, but
        // A, B, A gives three headers.
        if (position != 0 && model.groupName.equals(list.get(position - 1).groupName)) {
            holder.groupHeader.setVisibility(View.GONE);
        } else {
            holder.groupHeader.setVisibility(View.VISIBLE);
            holder.groupHeaderText.setText(model.groupName);
        }

        holder.title.setText(model.title);
        holder.icon.setImageResource(model.icon);
        holder.subMenuLayout.setVisibility(isExpanded ? View.VISIBLE : View.GONE);

        boolean hasSubMenu = model.subMenu != null && !model.subMenu.isEmpty();
        // INVISIBLE keeps the arrow's space, so titles line up whether or not a row has sub-items.
        holder.arrowCard.setVisibility(hasSubMenu ? View.VISIBLE : View.INVISIBLE);

        // Smooth arrow rotation
        holder.arrow.animate()
                .rotation(isExpanded ? 0f : 180f)
                .setDuration(300)
                .start();


        // Uses isExpanded and position as they were at this bind; this holds because every change
        // to expandedPosition rebinds the rows it touches.
        holder.mainLayout.setOnClickListener(v -> {

            // ═══════════════════════════
            // NAVIGATION ITEM
            // ═══════════════════════════
            if (!hasSubMenu) {

                if (listener != null) {
                    listener.onMainMenuClick(model);
                }
                return;
            }

            // ═══════════════════════════
            // ACCORDION
            // ═══════════════════════════
            int oldPos = expandedPosition;

            // With row 2 open, tapping row 5 sets 5 and rebinds rows 2 and 5; tapping row 5 again
            // sets -1 and rebinds row 5.
            expandedPosition = isExpanded ? -1 : position;

            if (oldPos >= 0) {
                notifyItemChanged(oldPos);
            }

            notifyItemChanged(position);
        });

        // ═══════════════════════════
        // SUBMENU
        // ═══════════════════════════
        holder.subMenuLayout.removeAllViews();
        // The container was emptied just above because a recycled holder keeps the sub-views from
        // its last bind; sub-views are rebuilt only for the open group.
        if (isExpanded && hasSubMenu) {

            for (SubMenuModel sub : model.subMenu) {

                View subView = LayoutInflater.from(context)
                        .inflate(R.layout.item_submenu,
                                holder.subMenuLayout,
                                false);

                TextView title = subView.findViewById(R.id.subMenuTitle);
                title.setText(sub.title());

                // Touch effect
                subView.setClickable(true);
                subView.setFocusable(true);

                // Fade animation base
                subView.setAlpha(0f);

                // Runs the listener first, then collapses every group and rebinds the whole list.
                subView.setOnClickListener(v -> {

                    if (listener != null) {
                        listener.onSubMenuClick(sub);
                    }

                    expandedPosition = -1;
                    notifyDataSetChanged();
                });

                holder.subMenuLayout.addView(subView);

                // Each sub-view starts at alpha 0 and fades to 1 over 250 ms once it has been
                // added.
                subView.animate()
                        .alpha(1f)
                        .setDuration(250)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .start();
            }

            // Runs after all sub-views are added, because the target height is measured from them.
            animateHeight(holder.subMenuLayout, true);
        }
    }

    // ═══════════════════════════
    // ROTATE ARROW
    // ═══════════════════════════
    private void rotateArrow(ImageView arrow,
                             float from,
                             float to) {

        ValueAnimator animator = ValueAnimator.ofFloat(from, to);

        animator.setDuration(300);
        animator.setInterpolator(new AccelerateInterpolator());

        animator.addUpdateListener(animation -> {

            float value =
                    (float) animation.getAnimatedValue();

            arrow.setRotation(value);
        });

        animator.start();
    }

    // ═══════════════════════════
    // HEIGHT ANIMATION
    // ═══════════════════════════
    private void animateHeight(View view,
                               boolean expand) {

        // With expand true, the height grows from 0 to the size measured with UNSPECIFIED specs.
        // For example, three sub-rows of 48 pixels animate from 0 to 144 over 350 ms.
        int start = expand ? 0 : view.getMeasuredHeight();
        int end = 0;

        if (expand) {

            view.measure(
                    View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED);

            end = view.getMeasuredHeight();
        }

        ValueAnimator animator =
                ValueAnimator.ofInt(start, end);

        animator.setDuration(350);

        animator.setInterpolator(
                new AccelerateDecelerateInterpolator());

        animator.addUpdateListener(animation -> {

            int value =
                    (int) animation.getAnimatedValue();

            ViewGroup.LayoutParams params =
                    view.getLayoutParams();

            // A fixed pixel height is written on every frame, so after the animation the container
            // keeps the last measured height.
            params.height = value;

            view.setLayoutParams(params);

            // Frames at value 0 set the view to GONE, and every later frame sets it back to
            // VISIBLE.
            view.setVisibility(
                    value == 0
                            ? View.GONE
                            : View.VISIBLE);
        });

        animator.start();
    }

    @Override
    public int getItemCount() {
        displayedGroups.clear();
        return list.size();
    }

    // ═══════════════════════════
    // VIEW HOLDER
    // ═══════════════════════════
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView icon, arrow;
        private final TextView title,groupHeaderText;
        private final LinearLayout mainLayout, subMenuLayout,groupHeader;

        private final MaterialCardView arrowCard;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.menuIcon);
            arrow = itemView.findViewById(R.id.arrowIcon);
            title = itemView.findViewById(R.id.menuTitle);
            mainLayout = itemView.findViewById(R.id.mainLayout);
            subMenuLayout = itemView.findViewById(R.id.subMenuLayout);
            groupHeaderText = itemView.findViewById(R.id.groupHeaderText);
            groupHeader = itemView.findViewById(R.id.groupHeader);

            arrowCard = itemView.findViewById(R.id.arrowCard);

            mainLayout.setClickable(true);
            mainLayout.setFocusable(true);
            mainLayout.getForegroundGravity();
        }
    }

    /**
     * Rows with sub-items only toggle open or closed and never reach onMainMenuClick; sub-item
     * taps arrive through onSubMenuClick.
     */
    public interface DrawerClickListener {

        void onMainMenuClick(MenuModel model);

        void onSubMenuClick(SubMenuModel sub);
    }
}
