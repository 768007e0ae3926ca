/*
 * Shows a TipDialog-styled confirm box whose icon, title, content and confirm-button label are set
 * through setters, and which reports the user's choice through OnConfirmListener. The layout is
 * inflated by hand and then set as the content view. The window width is applied in show, so it is
 * applied again on every appearance.
 */
package widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ScreenUtils;
import com.dc.battery.monitor2_ancel.R;

/**
 * A centred confirm dialog with an icon, a title, a text and cancel/confirm buttons. Either button
 * closes it before the listener is told.
 */
public class ConfirmDialog extends Dialog {
    private final ImageView ivIcon;
    private final TextView tvTitle;
    private final TextView tvContent;
    private final TextView tvConfirm;
    private OnConfirmListener listener;

    public ConfirmDialog(@NonNull Context context) {
        super(context, R.style.TipDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.widget_confirm_dialog, null);
        ivIcon = view.findViewById(R.id.confirm_icon);
        tvTitle = view.findViewById(R.id.confirm_title);
        tvContent = view.findViewById(R.id.confirm_content);
        tvConfirm = view.findViewById(R.id.confirm_ok);
        view.findViewById(R.id.confirm_cancel).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        });
        tvConfirm.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        });
        setContentView(view);
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show() on every show, so the current screen width is used each time:
        // 1080 pixels gives 918, and the height wraps the content.
        getWindow().setLayout((int) (0.85f * ScreenUtils.getScreenWidth()), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Takes a String and therefore overloads Dialog's setTitle; it writes the layout's title view.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setContent(String content) {
        tvContent.setText(content);
    }

    public void setConfirmText(String text) {
        tvConfirm.setText(text);
    }

    /**
     * Also forces the icon visible; nothing in this class hides it again, so one dialog keeps its
     * icon after the first call.
     */
    public void setIcon(@DrawableRes int resId) {
        ivIcon.setImageResource(resId);
        ivIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Read when a button is clicked; with no listener set, the buttons only dismiss.
     */
    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnConfirmListener {
        void onConfirm();

        void onCancel();
    }
}
