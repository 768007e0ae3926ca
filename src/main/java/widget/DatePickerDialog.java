/*
 * Draws a month calendar as a fixed grid of six rows of seven TextViews, built once in the
 * constructor and repainted from state in refresh. The state is the displayed month (held on its
 * first day), the start of the selected day, and the day marks. setTime, setDayData and
 * changeMonth each update that state and then call refresh. refresh fills one DateBean per cell,
 * records each cell's start time for select, and styles the cell in showCell. Touch dispatch is
 * intercepted so that a horizontal swipe becomes a month change.
 */
package widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.bean.DateBean;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import app.util.TimeFormats;
import model.AbnormalItem;

/**
 * A month calendar. The arrows (onDateChanged) or a horizontal swipe (onDateScrolled) move to
 * another month; the listener then loads that month's day marks into setDayData. Days with data
 * are ringed green, abnormal days red. Tapping a day reports its start (onDateSelected) and
 * closes the dialog.
 */
public class DatePickerDialog extends Dialog {

    public interface DateSelectedListener {
        void onDateChanged(long time);

        void onDateScrolled(long time);

        void onDateSelected(long time);
    }

    /**
     * Six weeks cover any month: 31 days plus up to 6 leading days from the previous month fill at
     * most 37 cells.
     */
    private static final int CELLS = 42;

    /**
     * Kept on the first day of the shown month at midnight, so refresh can count back from it to
     * the first cell.
     */
    private final Calendar month = Calendar.getInstance();
    /**
     * Start of the selected day in local time; a cell is drawn as selected only when its time
     * equals this value exactly.
     */
    private long selected;
    private HashMap<String, List<AbnormalItem>> dayData;
    private DateSelectedListener listener;
    private final TextView tvMonth;
    private final TextView[] cells = new TextView[CELLS];
    private final DateBean[] beans = new DateBean[CELLS];
    /**
     * Start-of-day time of each cell, written by refresh and read by select.
     */
    private final long[] cellTimes = new long[CELLS];
    private final float density;
    private float downX, downY;

    public DatePickerDialog(Context context) {
        super(context, R.style.TipDialog);
        setContentView(R.layout.dialog_date_picker);
        density = context.getResources().getDisplayMetrics().density;
        tvMonth = findViewById(R.id.tv_date_month);
        findViewById(R.id.tv_date_prev).setOnClickListener(v -> changeMonth(-1, false));
        findViewById(R.id.tv_date_next).setOnClickListener(v -> changeMonth(1, false));

        LinearLayout week = findViewById(R.id.ll_date_week);
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        // The header starts on the locale's first weekday. getShortWeekdays is indexed 1 to 7
        // starting with Sunday, so with Monday first (2) the loop shows indexes 2 to 7 and then 1.
        int first = month.getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.parseColor("#999999"));
            tv.setText(names[(first - 1 + i) % 7 + 1]);
            week.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }

        LinearLayout grid = findViewById(R.id.ll_date_grid);
        for (int row = 0; row < CELLS / 7; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int col = 0; col < 7; col++) {
                final int index = row * 7 + col;
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setOnClickListener(v -> select(index));
                cells[index] = cell;
                beans[index] = new DateBean();
                // The cells share the row width equally and are 40 dp high.
                line.addView(cell, new LinearLayout.LayoutParams(0, (int) (40 * density), 1));
            }
            grid.addView(line);
        }
        // Set once in the constructor at 90% of the display width, with the height wrapping the
        // grid.
        getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Called last, once every cell exists, because refresh writes to all 42 cells.
        setTime(System.currentTimeMillis());
    }

    public void setListener(DateSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the month of time with that day selected.
     */
    public void setTime(long time) {
        // Normalised to midnight so that it can equal a cell time; the month is then moved to its
        // first day.
        selected = dayStart(time);
        month.setTimeInMillis(selected);
        month.set(Calendar.DAY_OF_MONTH, 1);
        refresh();
    }

    /**
     * Marks days keyed "yyyy-MM-dd": an item of 1 makes the day abnormal, 0 a day with data.
     */
    public void setDayData(HashMap<String, List<AbnormalItem>> dayData) {
        this.dayData = dayData;
        refresh();
    }

    private static long dayStart(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private void changeMonth(int delta, boolean scrolled) {
        month.add(Calendar.MONTH, delta);
        // The old month's marks are dropped at once, so the new month shows unmarked until the
        // listener passes its data to setDayData.
        dayData = null;
        refresh();
        if (listener != null) {
            if (scrolled) {
                // The time passed is midnight on the first day of the newly shown month.
                listener.onDateScrolled(month.getTimeInMillis());
            } else {
                listener.onDateChanged(month.getTimeInMillis());
            }
        }
    }

    private void select(int index) {
        // A cell showing a day of the previous or next month can be tapped too, and it reports
        // that day.
        selected = cellTimes[index];
        dismiss();
        if (listener != null) {
            listener.onDateSelected(selected);
        }
    }

    private void refresh() {
        tvMonth.setText(TimeFormats.formatMonthYear(month.getTimeInMillis()));
        Calendar c = (Calendar) month.clone();
        // Counts the leading cells taken from the previous month: with Monday first and the 1st on
        // a Wednesday, (4 - 2 + 7) % 7 = 2.
        int offset = (c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7;
        c.add(Calendar.DATE, -offset);
        for (int i = 0; i < CELLS; i++) {
            DateBean bean = beans[i];
            bean.year = c.get(Calendar.YEAR);
            bean.month = c.get(Calendar.MONTH) + 1;
            bean.day = c.get(Calendar.DAY_OF_MONTH);
            bean.isThisMonth = c.get(Calendar.MONTH) == month.get(Calendar.MONTH);
            // The exact comparison works because both sides are local midnights; adding one DATE
            // keeps the wall-clock time at 00:00, even across a daylight-saving change.
            bean.isSelected = c.getTimeInMillis() == selected;
            // The lookup key is the cell's own date, so cells from neighbouring months are marked
            // too when the map holds their days.
            List<AbnormalItem> items = dayData == null ? null : dayData.get(TimeFormats.formatIsoDate(c.getTimeInMillis()));
            // An empty list counts as no data. Any item equal to 1 makes the day abnormal, and
            // other values only make it a day with data.
            bean.hasData = items != null && !items.isEmpty();
            bean.isAbnormal = false;
            if (items != null) {
                for (AbnormalItem item : items) {
                    if (item.getAbnormal() == 1) {
                        bean.isAbnormal = true;
                    }
                }
            }
            cellTimes[i] = c.getTimeInMillis();
            showCell(cells[i], bean);
            c.add(Calendar.DATE, 1);
        }
    }

    private void showCell(TextView cell, DateBean bean) {
        cell.setText(String.valueOf(bean.day));
        // Colour priority is abnormal, then data, then plain text; a selected cell overrides all
        // three with white text on a filled circle.
        int color = bean.isAbnormal ? Color.parseColor("#E53935") : bean.hasData ? Color.parseColor("#43A047") : Color.parseColor("#333333");
        GradientDrawable mark = null;
        if (bean.isSelected) {
            mark = new GradientDrawable();
            mark.setColor(Color.parseColor("#0B97C3"));
            color = Color.WHITE;
        } else if (bean.hasData) {
            mark = new GradientDrawable();
            // An unselected day with data gets only a 1.5 dp ring in its colour; an abnormal day
            // always has data, so it is ringed as well.
            mark.setStroke((int) (1.5f * density), color);
        }
        if (mark != null) {
            mark.setShape(GradientDrawable.OVAL);
        }
        // The 3 dp inset keeps the circle off the cell edges. Cells without a mark have their
        // background cleared, which matters because the same cells are reused for every month.
        cell.setBackground(mark == null ? null : new InsetDrawable(mark, (int) (3 * density)));
        cell.setTextColor(color);
        // Days of neighbouring months are dimmed to 35% opacity but stay tappable.
        cell.setAlpha(bean.isThisMonth ? 1f : 0.35f);
    }

    /**
     * A horizontal swipe over the dialog turns the month: to the left shows the next one.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            // A swipe needs more than 60 dp of horizontal travel and more horizontal than vertical
            // movement, so 70 dp left and 20 dp down turns to the next month.
            if (Math.abs(dx) > 60 * density && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                // The views receive a cancel in place of the up event, so the cell under the
                // finger does not also fire a click that would select a day and close the dialog.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                changeMonth(dx < 0 ? 1 : -1, true);
                // Returning true consumes the up event; every other event passes through
                // unchanged.
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
