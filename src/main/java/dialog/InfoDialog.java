/*
 * Builds a one-button notice in the TipDialog style, whose two text views are filled by setTitle
 * and setMessage.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dc.battery.monitor2_ancel.R;

/**
 * A centred dialog with a title, a message and an OK button that closes it.
 */
public class InfoDialog extends Dialog {

    private final TextView tvTitle;
    private final TextView tvMessage;

    public InfoDialog(Context context) {
        super(context, R.style.TipDialog);
        setContentView(R.layout.dialog_info);
        tvTitle = findViewById(R.id.tv_info_title);
        tvMessage = findViewById(R.id.tv_info_message);
        findViewById(R.id.btn_info_ok).setOnClickListener(v -> dismiss());
        // Sized once in the constructor at 85% of the display width, so 720 pixels gives 612, with
        // the height wrapping the text.
        getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Called with a String, this overload writes the layout's own title view rather than the
     * window title that Dialog manages.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }
}
