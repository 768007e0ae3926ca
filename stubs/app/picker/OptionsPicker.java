// Small stand-in for a wheel options-picker library (Android-PickerView's OptionsPickerView): a dialog with a
// title, one wheel of items and a confirm button that reports the chosen index.
package picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;

public class OptionsPicker<T> {

    /** Only options1 is used: the picker holds one list. */
    public interface OnOptionSelectedListener {
        void onOptionSelected(int options1, int option2, int options3);
    }

    private final Dialog dialog;
    private final TextView title;
    private final Button confirm;
    private final NumberPicker wheel;
    private OnOptionSelectedListener listener;

    public OptionsPicker(Activity activity) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        title = new TextView(activity);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(16);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        confirm = new Button(activity);
        confirm.setText(android.R.string.ok);
        bar.addView(confirm);
        root.addView(bar);
        wheel = new NumberPicker(activity);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        root.addView(wheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        confirm.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onOptionSelected(wheel.getValue(), 0, 0);
            }
        });
        dialog.setContentView(root);
    }

    public void setItems(ArrayList<T> items) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(items.get(i));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, names.length - 1));
        if (names.length > 0) {
            wheel.setDisplayedValues(names);
        }
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setConfirmText(String text) {
        confirm.setText(text);
    }

    public void setTitleColor(int color) {
        title.setTextColor(color);
    }

    /** The wheel does not wrap, so an index out of range lands on the nearest end. */
    public void setSelectedIndex(int index) {
        wheel.setValue(index);
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    /** Shown along the bottom edge, full width. */
    public void show() {
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
