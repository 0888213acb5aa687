/*
 * Draws a filled shape with a rounded top, a half-oval border arc across it and a dot that travels
 * along that arc while the user keeps a finger on the view. Pressing starts a handler loop that
 * adds to progress every 15 ms and redraws; onDraw turns progress into a point on the arc. Lifting
 * before progress reaches 100 puts the label back, while reaching 100 shows "Completed", calls the
 * listener once and plays a short scale bounce. The touch handler, the loop and onDraw share
 * progress, isHolding, showIcon and buttonText.
 */
package com.zalvonia.amarrechargesuperadmin.helpers;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BorderHalfOvalButton extends View {

    private Paint bgPaint, borderPaint, indicatorPaint, textPaint;
    private RectF borderRect;
    private Path borderPath;
    private PathMeasure pathMeasure;
    private float progress = 0f;
    /**
     * Set on press and cleared on release or cancel; the posted runnable stops re-posting itself
     * once it sees false.
     */
    private boolean isHolding = false;
    private Handler handler = new Handler();
    private OnHoldCompleteListener listener;

    private int borderColor = Color.parseColor("#FE7A0A");
    private int indicatorColor = Color.parseColor("#4CAF50");
    private int textColor = Color.WHITE;
    private int bgColor = Color.parseColor("#FE7A0A");
    private float strokeWidth = 30f;
    private float cornerRadius = 0f;
    private float indicatorRadius = 0f;
    private String buttonText = "Tap to Confirm";
    /** The label set through setButtonText, shown again when an unfinished hold resets. */
    private String label = buttonText;
    private Drawable buttonIcon = null;
    private boolean showIcon = false;

    public BorderHalfOvalButton(Context context) {
        super(context);
        init();
    }

    public BorderHalfOvalButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);

        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(indicatorColor);
        indicatorPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(42f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float w = getWidth();
        float h = getHeight();
        float inset = strokeWidth / 2f;

        // Both radii follow the current height on every draw, so a view 90 px tall gets a dot of
        // radius 10.
        cornerRadius = h;
        indicatorRadius = h / 9f;

        // Radius h on the top-left and top-right corners and zero on the bottom two, giving a
        // rounded top and a square bottom.
        float[] radii = new float[]{h, h, h, h, 0, 0, 0, 0};
        Path roundedPath = new Path();
        roundedPath.addRoundRect(0, 0, w, h, radii, Path.Direction.CW);
        canvas.drawPath(roundedPath, bgPaint);

        // The rectangle is twice the view height tall, so the arc starting at 180 degrees and
        // sweeping 180 runs from the left side, over the top centre, to the right side; the
        // half-stroke inset keeps the stroke inside the edges.
        borderRect = new RectF(inset, inset, w - inset, inset + 2 * cornerRadius);

        borderPath = new Path();
        borderPath.addArc(borderRect, 180, 180);

        pathMeasure = new PathMeasure(borderPath, false);

        canvas.drawPath(borderPath, borderPaint);

        float[] pos = new float[2];
        // Maps progress to a distance along the arc: at 50 the dot sits at the top centre, at 100
        // at the right end.
        float distance = pathMeasure.getLength() * (progress / 100f);
        pathMeasure.getPosTan(distance, pos, null);

        canvas.drawCircle(pos[0], pos[1], indicatorRadius, indicatorPaint);

        if (showIcon && buttonIcon != null) {
            int iconSize = (int) (h * 0.5f);
            int left = (int) (w / 2 - iconSize / 2f);
            int top = (int) (h / 2 - iconSize / 2f);
            buttonIcon.setBounds(left, top, left + iconSize, top + iconSize);
            buttonIcon.draw(canvas);
        } else {
            // ascent is negative, so subtracting the mean of descent and ascent moves the baseline
            // down just enough to centre the glyphs on h/2.
            float textYOffset = (h / 2f) - ((textPaint.descent() + textPaint.ascent()) / 2f);
            canvas.drawText(buttonText, w / 2f, textYOffset, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isHolding = true;
                startProgress();
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isHolding = false;
                // A completed hold is left as is, so "Completed" stays on screen after release.
                if (progress < 100f) {
                    resetProgress();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void startProgress() {
        // Restarts from 0 on each press and shows the icon, if one is set, in place of the text
        // while holding; buttonText itself is not reset here.
        progress = 0f;
        showIcon = buttonIcon != null;
        invalidate();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isHolding) {
                    // At 1.2 per 15 ms tick, progress passes 100 on about the 84th tick, roughly
                    // 1.26 seconds of holding; the clamp puts the dot exactly at the arc's end.
                    progress += 1.2f;
                    if (progress >= 100f) {
                        progress = 100f;
                        showIcon = false;
                        buttonText = "Completed";
                        invalidate();
                        if (listener != null) listener.onHoldComplete();
                        animateBounce();
                    } else {
                        invalidate();
                        // Re-posts only while still holding and below 100, so releasing ends the
                        // loop within one more tick.
                        handler.postDelayed(this, 15);
                    }
                }
            }
        }, 15);
    }

    private void resetProgress() {
        progress = 0f;
        showIcon = false;
        // Restores the text from label, since an earlier finished hold may have left "Completed"
        // in buttonText.
        buttonText = label;
        invalidate();
    }

    private void animateBounce() {
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1f, 1.05f, 1f);
        scaleAnimator.setDuration(300);
        scaleAnimator.addUpdateListener(animation -> {
            float scale = (float) animation.getAnimatedValue();
            setScaleX(scale);
            setScaleY(scale);
        });
        scaleAnimator.start();
    }

    public void setOnHoldCompleteListener(OnHoldCompleteListener listener) {
        this.listener = listener;
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        borderPaint.setColor(color);
        invalidate();
    }

    public void setIndicatorColor(int color) {
        this.indicatorColor = color;
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        textPaint.setColor(color);
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        this.bgColor = color;
        bgPaint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * Sets both the shown text and label, so later resets return to this text.
     */
    public void setButtonText(String text) {
        this.buttonText = text;
        this.label = text;
        invalidate();
    }

    public void setButtonIcon(Drawable icon) {
        this.buttonIcon = icon;
        invalidate();
    }

    public interface OnHoldCompleteListener {
        void onHoldComplete();
    }
}
