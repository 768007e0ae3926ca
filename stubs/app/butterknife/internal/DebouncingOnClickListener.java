// Small stand-in for the Butter Knife runtime's DebouncingOnClickListener: one click is handled per
// pass of the main looper; a second click on any bound view before the looper comes round is dropped.
package butterknife.internal;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class DebouncingOnClickListener implements View.OnClickListener {

    static boolean enabled = true;
    private static Handler mainHandler;
    private static final Runnable ENABLE_AGAIN = () -> enabled = true;

    @Override
    public final void onClick(View v) {
        Looper main = Looper.getMainLooper();
        if (mainHandler == null || mainHandler.getLooper() != main) {
            mainHandler = new Handler(main);
            enabled = true;
        } else if (!enabled && !mainHandler.hasCallbacks(ENABLE_AGAIN)) {
            // The pending re-enable was dropped with its message queue (a looper reset), so the
            // click that disabled us has long been handled.
            enabled = true;
        }
        if (enabled) {
            enabled = false;
            mainHandler.post(ENABLE_AGAIN);
            doClick(v);
        }
    }

    public abstract void doClick(View v);
}
