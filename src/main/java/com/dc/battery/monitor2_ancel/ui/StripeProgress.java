/*
 * Draws a rounded grey track with a coloured, diagonally striped fill whose width follows
 * progress, plus two fixed tick lines at 60 % and 80 % of the width. setProgress is the only entry
 * point: it clamps the value, sets the fill colour through level, and either redraws at once or
 * animates progress up from 0, with onDraw reading the current progress on each frame.
 */
package com.dc.battery.monitor2_ancel.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar filled with stripes up to a 0-100 progress, blue when NORMAL and red when
 * SERIOUS. Ticks mark the band edges at 60 and 80.
 */
public class StripeProgress extends View {

    public enum StripeLevel {
        NORMAL, SERIOUS
    }

    private int progress;
    private StripeLevel level = StripeLevel.NORMAL;
    private ValueAnimator animator;

    private final float density;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stripePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public StripeProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.parseColor("#E6E6E6"));
        // Translucent white, so the stripes show as lighter bands over either fill colour.
        stripePaint.setColor(Color.argb(70, 255, 255, 255));
        stripePaint.setStrokeWidth(4 * density);
        tickPaint.setColor(Color.parseColor("#666666"));
        tickPaint.setStrokeWidth(density);
    }

    /**
     * @param volt    the voltage behind the progress; the caller shows it as text
     * @param animate true grows the fill from 0 to the new progress
     */
    public void setProgress(int progress, float volt, StripeLevel level, boolean animate) {
        this.level = level;
        // Values outside 0..100 are clamped, so 130 draws as 100 and -5 as empty.
        int target = Math.max(0, Math.min(100, progress));
        // A running animation is cancelled first so its frames cannot overwrite the new value.
        if (animator != null) {
            animator.cancel();
        }
        if (animate) {
            // The animation always starts from 0, not from the previous progress, and takes 600
            // ms.
            animator = ValueAnimator.ofInt(0, target);
            animator.setDuration(600);
            animator.addUpdateListener(a -> {
                this.progress = (int) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            this.progress = target;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // A corner radius of half the height gives the track and the fill round ends.
        float r = h / 2;
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, trackPaint);

        // Fill width in pixels: on a 300 px view, progress 45 fills 135 px.
        float fill = w * progress / 100f;
        if (fill > 0) {
            fillPaint.setColor(level == StripeLevel.SERIOUS ? Color.parseColor("#E53935") : Color.parseColor("#0B97C3"));
            rect.set(0, 0, fill, h);
            canvas.drawRoundRect(rect, r, r, fillPaint);
            canvas.save();
            canvas.clipRect(0, 0, fill, h);
            // Stripes are 45-degree lines from (x, h) to (x + h, 0) every 10 dp; starting at -h
            // lets the first one reach the left edge, and the clip trims them to the fill.
            for (float x = -h; x < fill; x += 10 * density) {
                canvas.drawLine(x, h, x + h, 0, stripePaint);
            }
            canvas.restore();
        }
        // Ticks are drawn last so they show over the fill.
        canvas.drawLine(w * 0.6f, 0, w * 0.6f, h, tickPaint);
        canvas.drawLine(w * 0.8f, 0, w * 0.8f, h, tickPaint);
    }
}
