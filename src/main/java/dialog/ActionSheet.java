/*
 * Builds a bottom sheet of tappable text rows with an optional title and a cancel button.
 * builder() inflates the layout and creates the dialog, so it must run before setTitle,
 * setCancelable, addItem or show, which all use the views and dialog it sets. Each row reports its
 * position to its own listener after closing the sheet.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dc.battery.monitor2_ancel.R;

/**
 * A list of actions sliding up from the bottom, with an optional title and a cancel button.
 */
public class ActionSheet {

    public enum Style {
        Blue, Red
    }

    public interface OnItemClickListener {
        void onClick(int which);
    }

    private final Context context;
    private Dialog dialog;
    private TextView tvTitle;
    private LinearLayout llItems;

    public ActionSheet(Context context) {
        this.context = context;
    }

    /**
     * Creates the dialog and looks up the title and item container. Calling it again replaces
     * them, so rows added earlier are lost.
     */
    public ActionSheet builder() {
        View view = View.inflate(context, R.layout.dialog_action_sheet, null);
        tvTitle = view.findViewById(R.id.tv_sheet_title);
        llItems = view.findViewById(R.id.ll_sheet_items);
        dialog = new Dialog(context, R.style.BottomDialog);
        dialog.setContentView(view);
        view.findViewById(R.id.tv_sheet_cancel).setOnClickListener(v -> dialog.dismiss());
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheet setTitle(String title) {
        tvTitle.setText(title);
        // The title is made visible only here.
        tvTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionSheet setCancelable(boolean cancelable) {
        // Controls both the back key and a touch outside the sheet.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    /**
     * Adds a row; a tap closes the sheet and reports the row's position (0 for the first).
     */
    public ActionSheet addItem(String text, Style style, OnItemClickListener listener) {
        // Takes the container's child count before adding, so rows are numbered 0, 1, 2, … in the
        // order addItem is called.
        final int which = llItems.getChildCount();
        TextView item = new TextView(context);
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        // Red rows use red text, and every other style uses blue.
        item.setTextColor(style == Style.Red ? Color.parseColor("#E53935") : Color.parseColor("#0B97C3"));
        // 14 dp converted to pixels for the padding on all sides.
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(v -> {
            // The sheet closes before the listener runs. A null listener just closes it.
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(which);
            }
        });
        llItems.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public void show() {
        dialog.show();
    }
}
