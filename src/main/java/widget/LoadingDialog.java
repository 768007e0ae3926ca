package widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.dc.battery.monitor2_ancel.R;

/**
 * A spinner with a message; the message can change while it shows.
 */
public class LoadingDialog extends Dialog {

    private final TextView tvMessage;

    public LoadingDialog(Context context) {
        super(context, R.style.TipDialog);
        setContentView(R.layout.dialog_loading);
        tvMessage = findViewById(R.id.tv_loading_message);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }
}
