/*
 * Extends VoltCurve into a history chart that can mark one point under the finger. setDataList
 * keeps the VoltPoint list, sets the abnormal threshold from the last connected device's product
 * name and hands index and voltage arrays to the parent curve. setRange empties the list before
 * the parent changes the range. A touch picks the point nearest in x, and onDraw adds a line, a
 * dot and a label for it on top of the curve.
 */
package com.dc.battery.monitor2_ancel.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dc.battery.monitor2_ancel.bean.VoltPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.db.BatteryInfoStore;
import app.util.BleUtils;

/**
 * The voltage-history chart: the curve of a range of stored points against the abnormal line
 * (12.8 V for "Li Battery Monitor", else 12.0 V). Touching it marks the nearest point with its
 * date and voltage.
 */
public class VoltChart extends VoltCurve {

    /**
     * Kept beside the parent's arrays so a touch can be mapped back to a point's date; cleared
     * together with the mark on every range or data change.
     */
    private List<VoltPoint> points = new ArrayList<>();
    private VoltPoint marked;
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VoltChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setColor(Color.parseColor("#333333"));
        markPaint.setTextSize(11 * density);
    }

    @Override
    public void setRange(CurveRange range, long start) {
        points = new ArrayList<>();
        marked = null;
        super.setRange(range, start);
    }

    public void setDataList(List<VoltPoint> list) {
        points = list;
        marked = null;
        String name = BatteryInfoStore.getInstance().getProductName(BleUtils.getLastMac());
        // The threshold comes from the last connected MAC, not from the points themselves.
        setThreshold("Li Battery Monitor".equals(name) ? 12.8f : 12.0f);
        // index and voltage are copied into parallel arrays in list order; list must not be null.
        int[] indexes = new int[list.size()];
        float[] volts = new float[list.size()];
        for (int i = 0; i < list.size(); i++) {
            indexes[i] = list.get(i).index;
            volts[i] = list.get(i).voltage;
        }
        setPoints(indexes, volts);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no points, touches go to the default handling and nothing is marked.
        if (points.isEmpty()) {
            return super.onTouchEvent(event);
        }
        VoltPoint nearest = null;
        for (VoltPoint point : points) {
            // Only horizontal distance counts; on equal distances the earlier point in the list is
            // kept. Every touch action, moves included, marks again.
            if (nearest == null || Math.abs(xOf(point.index) - event.getX()) < Math.abs(xOf(nearest.index) - event.getX())) {
                nearest = point;
            }
        }
        marked = nearest;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (marked != null) {
            float x = xOf(marked.index);
            canvas.drawLine(x, top(), x, bottom(), markPaint);
            canvas.drawCircle(x, yOf(marked.voltage), 3 * density, markPaint);
            String text = marked.date + "  " + String.format(Locale.ENGLISH, "%.2fV", marked.voltage);
            // The label starts 4 dp right of the line but is pulled left so it ends at right(),
            // and never starts before left(); a label wider than the plot starts at left().
            float textX = Math.min(x + 4 * density, right() - markPaint.measureText(text));
            canvas.drawText(text, Math.max(left(), textX), top() + 12 * density, markPaint);
        }
    }
}
