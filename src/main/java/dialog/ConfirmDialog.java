/*
 * Fills a TipDialog-styled layout whose title, message and hint views are written by the three
 * setters, and whose two buttons report through one Callback held in a field. The setters and
 * setCallback can be called before or after show, because they only write to existing views and
 * the field.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dc.battery.monitor2_ancel.R;

/**
 * A centred dialog with a title, a message, a hint and cancel/confirm buttons. Either button
 * closes it before the callback runs, so one instance can be shown again.
 */
public class ConfirmDialog extends Dialog {

    public interface Callback {
        void onCancel();

        void onConfirm();
    }

    private final TextView tvTitle;
    private final TextView tvMessage;
    private final TextView tvHint;
    /**
     * Optional; without it the buttons only dismiss. The field is read at click time, so a later
     * setCallback applies to the next click.
     */
    private Callback callback;

    public ConfirmDialog(Context context) {
        super(context, R.style.TipDialog);
        setContentView(R.layout.dialog_confirm);
        tvTitle = findViewById(R.id.tv_confirm_title);
        tvMessage = findViewById(R.id.tv_confirm_message);
        tvHint = findViewById(R.id.tv_confirm_hint);
        findViewById(R.id.btn_confirm_cancel).setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.onCancel();
            }
        });
        findViewById(R.id.btn_confirm_ok).setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.onConfirm();
            }
        });
        // The width is read from the display metrics once, at construction: a 1080-pixel-wide
        // screen gives a 918-pixel dialog, and the height follows the content.
        getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setTitleText(String title) {
        tvTitle.setText(title);
    }

    public void setMessageText(String message) {
        tvMessage.setText(message);
    }

    public void setHintText(String hint) {
        tvHint.setText(hint);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
