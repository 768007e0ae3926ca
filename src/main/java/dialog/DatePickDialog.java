package dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.NumberPicker;

import com.dc.battery.monitor2_ancel.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Month picker: a year and a month wheel. Confirm hands the listener the first millisecond of the
 * chosen month (local time) and closes the dialog.
 */
public class DatePickDialog extends Dialog {
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private OnTimeSelectedListener listener;

    public interface OnTimeSelectedListener {
        void onTimeSelected(long timeInMillis);
    }

    public DatePickDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_date_pick);
        yearPicker = findViewById(R.id.date_pick_year);
        monthPicker = findViewById(R.id.date_pick_month);
        yearPicker.setMinValue(2000);
        yearPicker.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));
        yearPicker.setWrapSelectorWheel(false);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        // getShortMonths has a 13th, empty entry for lunar calendars; the wheel shows the first 12.
        String[] months = new String[12];
        System.arraycopy(DateFormatSymbols.getInstance().getShortMonths(), 0, months, 0, 12);
        monthPicker.setDisplayedValues(months);
        setTime(System.currentTimeMillis());
        findViewById(R.id.date_pick_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.date_pick_confirm).setOnClickListener(v -> confirm());
    }

    /**
     * Turns the wheels to the month containing time.
     */
    public void setTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        yearPicker.setValue(calendar.get(Calendar.YEAR));
        monthPicker.setValue(calendar.get(Calendar.MONTH));
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        this.listener = listener;
    }

    private void confirm() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue(), 1);
        dismiss();
        if (listener != null) {
            listener.onTimeSelected(calendar.getTimeInMillis());
        }
    }
}
