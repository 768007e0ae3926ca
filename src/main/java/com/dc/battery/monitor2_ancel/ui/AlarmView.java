/*
 * Draws a horizontal track with two draggable thumbs and turns touch positions into two integer
 * levels 0..10, shown as percentages. value1 and value2 are the shared state. setAlarmValues sets
 * them from code; onTouchEvent maps a finger's x to a level, picks a thumb on ACTION_DOWN and
 * keeps moving it through moveThumb until the finger lifts. Both paths clamp so value1 stays at
 * least one step below value2, and onDraw places everything through xOf. The listener is called
 * only from moveThumb, so values set in code are not reported.
 */
package com.dc.battery.monitor2_ancel.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * A 0-100 % track with two thumbs for the two low-power alarm levels. Values are in tens of
 * percent (0..10) and the first always stays below the second. Dragging a thumb reports each new
 * value as it changes.
 */
public class AlarmView extends View {
    /**
     * Number of steps on the track; each step is 10 %.
     */
    private static final int MAX = 10;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    /**
     * Defaults of 2 and 7 show 20 % and 70 % until setAlarmValues is called.
     */
    private int value1 = 2;
    private int value2 = 7;
    // 0 none, 1 or 2 the thumb being dragged
    private int dragging;
    private AlarmListener listener;

    public AlarmView(Context context) {
        this(context, null);
    }

    public AlarmView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.parseColor("#59697b"));
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAlarmValues(int v1, int v2) {
        // value2 is clamped first so value1 can be bounded by it: (9, 3) becomes value1 2 and
        // value2 3, and (5, 0) becomes 0 and 1.
        value2 = Math.max(1, Math.min(MAX, v2));
        value1 = Math.max(0, Math.min(value2 - 1, v1));
        invalidate();
    }

    public void setAlarmViewListener(AlarmListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height defaults to 56 dp unless the spec constrains it; width comes from the parent's
        // spec.
        int height = resolveSize((int) (56 * density), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    private float radius() {
        return 10 * density;
    }

    private float left() {
        // The track ends sit a full thumb diameter inside the padding, so a thumb at level 0 or 10
        // is not cut at the edge.
        return getPaddingLeft() + radius() * 2;
    }

    private float right() {
        return getWidth() - getPaddingRight() - radius() * 2;
    }

    private float xOf(int value) {
        // Linear map from level to x: with left 40 and right 240, level 3 sits at 40 + 200 * 3 /
        // 10 = 100.
        return left() + (right() - left()) * value / MAX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track sits at 65 % of the height, leaving the space above it for the labels.
        float y = getHeight() * 0.65f;
        float x1 = xOf(value1);
        float x2 = xOf(value2);
        // Below the first level is red, between the levels orange, above the second grey.
        trackPaint.setColor(Color.parseColor("#ff4d4f"));
        canvas.drawLine(left(), y, x1, y, trackPaint);
        trackPaint.setColor(Color.parseColor("#faad14"));
        canvas.drawLine(x1, y, x2, y, trackPaint);
        trackPaint.setColor(Color.parseColor("#d9d9d9"));
        canvas.drawLine(x2, y, right(), y, trackPaint);

        thumbPaint.setColor(Color.parseColor("#ff4d4f"));
        canvas.drawCircle(x1, y, radius(), thumbPaint);
        thumbPaint.setColor(Color.parseColor("#faad14"));
        canvas.drawCircle(x2, y, radius(), thumbPaint);

        float textY = y - radius() - 6 * density;
        // Labels are the level times ten, so level 3 reads "30%".
        canvas.drawText(value1 * 10 + "%", x1, textY, textPaint);
        canvas.drawText(value2 * 10 + "%", x2, textY, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view or a track with no width takes no touches; the width check also keeps
        // the division below from dividing by zero.
        if (!isEnabled() || right() <= left()) {
            return false;
        }
        // Continuing the xOf example, a touch at x = 110 gives (70 / 200) * 10 = 3.5, rounded to
        // 4; touches beyond either end clamp to 0 or 10.
        int value = Math.round((event.getX() - left()) / (right() - left()) * MAX);
        value = Math.max(0, Math.min(MAX, value));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; on a tie the one the finger lies beyond.
                float d1 = Math.abs(event.getX() - xOf(value1));
                float d2 = Math.abs(event.getX() - xOf(value2));
                // With thumbs at x 100 and 300, a touch at 200 ties, and since it is not left of
                // thumb 1, thumb 2 is taken.
                dragging = d1 < d2 || (d1 == d2 && event.getX() < xOf(value1)) ? 1 : 2;
                // The parent is asked not to intercept so a scrolling container does not take over
                // the drag; this is undone on UP and CANCEL.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The chosen thumb jumps to the touched level at once, so a tap alone changes a
                // value.
                moveThumb(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(value);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The final position is applied before dragging is cleared, so the last move is
                // not lost.
                moveThumb(value);
                dragging = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        // Other actions, such as a second finger, fall through to the default handling.
        return super.onTouchEvent(event);
    }

    private void moveThumb(int value) {
        if (dragging == 1) {
            // Thumb 1 stays in 0..value2-1 and thumb 2 in value1+1..10, so dragging one thumb into
            // the other stops it one step short instead of swapping them.
            value = Math.max(0, Math.min(value2 - 1, value));
            // The listener hears only real changes, not every MOVE event at the same level.
            if (value != value1) {
                value1 = value;
                invalidate();
                if (listener != null) {
                    listener.onPowerAlarmValue1Changed(value1);
                }
            }
        } else if (dragging == 2) {
            value = Math.max(value1 + 1, Math.min(MAX, value));
            if (value != value2) {
                value2 = value;
                invalidate();
                if (listener != null) {
                    listener.onPowerAlarmValue2Changed(value2);
                }
            }
        }
    }

    public interface AlarmListener {
        void onPowerAlarmValue1Changed(int value);

        void onPowerAlarmValue2Changed(int value);
    }
}
