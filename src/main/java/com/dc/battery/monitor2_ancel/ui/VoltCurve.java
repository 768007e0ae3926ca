/*
 * Plots voltage samples as a polyline on a grid of whole-volt lines, with x positions taken from
 * 1-based slot numbers across the plot width. The setters store the span, the slot count, the
 * threshold or the points, then recompute the voltage scale where it depends on them and request a
 * redraw. Every redraw rebuilds the grid, the optional time labels, the dashed threshold line, the
 * curve and the red low-voltage dots from these fields. The curve breaks wherever two neighbouring
 * points lie more than a few slots apart.
 */
package com.dc.battery.monitor2_ancel.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import app.util.TimeFormats;

/**
 * Draws voltages as a curve over a fixed number of slots: point i sits at slot indexes[i]
 * (1-based). With a range and a start time set, the x axis is labelled with times; a threshold
 * above 0 is drawn as a dashed red line and the points below it are marked red.
 */
public class VoltCurve extends View {

    /**
     * Chart spans in 2-minute slots: 1, 7 or 15 days.
     */
    public enum CurveRange {
        /**
         * At 30 slots an hour, a day is 24 × 30 = 720 slots, seven days are 7 × 720 = 5040 and
         * fifteen days are 15 × 720 = 10800.
         */
        DAY_1(720), DAY_7(5040), DAY_15(10800);

        public final int slots;

        CurveRange(int slots) {
            this.slots = slots;
        }
    }

    /**
     * Consecutive points whose slot numbers differ by more than 5 (over 10 minutes) are not
     * joined. For example, slots 40 and 46 differ by 6, so 46 starts a new piece.
     */
    private static final int MAX_GAP = 5;

    /**
     * Starts at the one-day count until setRange or setSlots replaces it.
     */
    private int slots = 720;
    /**
     * Null until setRange is called. While it is null, no time axis is drawn and the bottom margin
     * shrinks to 6 dp.
     */
    private CurveRange range;
    private long start;
    private int[] indexes = new int[0];
    private float[] volts = new float[0];
    /**
     * A value of 0 or below hides the dashed line and the red dots, and keeps the threshold out of
     * the scale.
     */
    private float threshold = 12.0f;
    /**
     * Whole-volt bounds from updateScale. onDraw maps them to the bottom and top of the plot.
     */
    private float minVolt, maxVolt;

    protected final float density;
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thresholdPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public VoltCurve(Context context) {
        this(context, null);
    }

    public VoltCurve(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        gridPaint.setColor(Color.parseColor("#DDDDDD"));
        gridPaint.setStrokeWidth(1);
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setTextSize(10 * density);
        linePaint.setColor(Color.parseColor("#0B97C3"));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1.5f * density);
        thresholdPaint.setColor(Color.parseColor("#E53935"));
        thresholdPaint.setStyle(Paint.Style.STROKE);
        thresholdPaint.setStrokeWidth(density);
        thresholdPaint.setPathEffect(new DashPathEffect(new float[]{4 * density, 4 * density}, 0));
        lowPaint.setColor(Color.parseColor("#E53935"));
        // The scale is set before any points arrive. With the default threshold of 12 and no
        // points, lo = hi = 12, giving 11 V to 13 V.
        updateScale();
    }

    /**
     * Shows the span of range from start; the old points no longer fit it and are dropped.
     */
    public void setRange(CurveRange range, long start) {
        this.range = range;
        this.start = start;
        // The span decides the slot count. A later setSlots can still change it.
        slots = range.slots;
        // Empty arrays clear the curve and also rescale, so only the threshold shapes the axis
        // until new points come.
        setPoints(new int[0], new float[0]);
    }

    public void setSlots(int slots) {
        // Clamped to at least 1. xOf then divides by max(1, slots − 1), so a single slot sits at
        // the left edge.
        this.slots = Math.max(1, slots);
        invalidate();
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
        // The threshold is part of the voltage range, so changing it can move the axis.
        updateScale();
        invalidate();
    }

    public void setPoints(int[] indexes, float[] volts) {
        // onDraw reads volts[i] for each indexes[i], so both arrays need the same length. The
        // break test compares each slot with the one before it.
        this.indexes = indexes;
        this.volts = volts;
        updateScale();
        invalidate();
    }

    /**
     * Takes the lowest and highest of all voltages and the positive threshold, widens them by 1 V
     * and rounds outward. Example: points 12.3 to 13.6 with threshold 12 give lo 12 and hi 13.6,
     * so the scale is floor(11) = 11 to ceil(14.6) = 15.
     */
    private void updateScale() {
        float lo = threshold > 0 ? threshold : Float.MAX_VALUE;
        float hi = threshold > 0 ? threshold : -Float.MAX_VALUE;
        for (float v : volts) {
            lo = Math.min(lo, v);
            hi = Math.max(hi, v);
        }
        // This only happens with no points and no positive threshold. The fallback 11 to 14 then
        // becomes 10 V to 15 V.
        if (lo > hi) {
            lo = 11;
            hi = 14;
        }
        // Flooring lo − 1 and ceiling hi + 1 keep the span at 2 V or more, so yOf never divides by
        // zero.
        minVolt = (float) Math.floor(lo - 1);
        maxVolt = (float) Math.ceil(hi + 1);
    }

    protected float left() {
        return 32 * density;
    }

    protected float right() {
        return getWidth() - 8 * density;
    }

    protected float top() {
        return 8 * density;
    }

    protected float bottom() {
        // With a span set, 20 dp at the bottom is kept free for the time labels drawn at height −
        // 6 dp.
        return getHeight() - (range != null ? 20 * density : 6 * density);
    }

    protected float xOf(int index) {
        // Slot 1 maps to left() and the last slot to right(). With 720 slots, slot 361 lands
        // 360/719 of the width in.
        return left() + (right() - left()) * (index - 1) / Math.max(1, slots - 1);
    }

    protected float yOf(float volt) {
        // Inverted because screen y grows downward: minVolt lands on bottom() and maxVolt on
        // top().
        return bottom() - (bottom() - top()) * (volt - minVolt) / (maxVolt - minVolt);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Spans over 8 V get a line every 2 V. For example, 9 to 19 V gives lines at 9, 11, … 19.
        int step = maxVolt - minVolt > 8 ? 2 : 1;
        for (float v = minVolt; v <= maxVolt; v += step) {
            float y = yOf(v);
            canvas.drawLine(left(), y, right(), y, gridPaint);
            // The labels are whole numbers, since minVolt is whole and the step is an integer.
            canvas.drawText((int) v + "V", 2 * density, y + 4 * density, textPaint);
        }
        if (range != null) {
            // One day gets 6 columns of 4 hours (1440 min / 6). The longer spans get one column
            // per 720 slots, so 7 or 15 days. This uses the current slot count, which setSlots may
            // have changed.
            int divisions = range == CurveRange.DAY_1 ? 6 : slots / CurveRange.DAY_1.slots;
            // Fifteen days label only every third day line: 0, 3, 6, 9 and 12.
            int labelEvery = range == CurveRange.DAY_15 ? 3 : 1;
            for (int i = 0; i <= divisions; i++) {
                float x = left() + (right() - left()) * i / divisions;
                canvas.drawLine(x, top(), x, bottom(), gridPaint);
                // The line at the right edge gets no label.
                if (i < divisions && i % labelEvery == 0) {
                    // A slot is 120 000 ms, and the long cast keeps the product from overflowing
                    // int. For one day with i = 1: 720 × 120000 / 6 = 14 400 000 ms, which is
                    // start + 4 h.
                    long time = start + (long) i * slots * 120000L / divisions;
                    String label = range == CurveRange.DAY_1 ? TimeFormats.formatHourMinute(time) : TimeFormats.formatMonthDay(time);
                    canvas.drawText(label, x + 2 * density, getHeight() - 6 * density, textPaint);
                }
            }
        }
        if (threshold > 0) {
            float y = yOf(threshold);
            canvas.drawLine(left(), y, right(), y, thresholdPaint);
        }
        // The single Path is reused for each draw instead of being created during drawing.
        path.reset();
        for (int i = 0; i < indexes.length; i++) {
            float x = xOf(indexes[i]);
            float y = yOf(volts[i]);
            // The first point, and any point after a gap over MAX_GAP slots, starts a new subpath
            // instead of being joined to the last one.
            if (i == 0 || indexes[i] - indexes[i - 1] > MAX_GAP) {
                path.moveTo(x, y);
                // A point without neighbours is still visible as a short dash.
                path.lineTo(x + 1, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, linePaint);
        // Dots are drawn after the line so that they sit on top of it.
        if (threshold > 0) {
            for (int i = 0; i < indexes.length; i++) {
                if (volts[i] < threshold) {
                    canvas.drawCircle(xOf(indexes[i]), yOf(volts[i]), 1.5f * density, lowPaint);
                }
            }
        }
    }
}
