/*
 * A main-looper Handler drives the repeat. ACTION_DOWN sends one delete code and posts the
 * Runnable after FIRST_DELAY, and the Runnable re-posts itself every REPEAT_DELAY. ACTION_UP or
 * ACTION_CANCEL removes it, and that also ends a chain that is already repeating.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of a panel's delete button: a press deletes once and, held, keeps deleting
 * through the keyboard's callback until the finger is lifted.
 */
public class ListenerOptions implements View.OnTouchListener {
    /**
     * The delays are milliseconds, as postDelayed takes them; DELETE is the code sent on every
     * delete.
     */
    private static final int DELETE = -5, FIRST_DELAY = 400, REPEAT_DELAY = 50;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Never null: the NONE fallback lets the Runnable and onTouch call it without checks.
     */
    private ShareCallback listener = ShareCallback.NONE;
    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            // Repeated deletes pass true where the first press passes false.
            listener.onCodeInput(DELETE, -1, -1, true);
            handler.postDelayed(this, REPEAT_DELAY);
        }
    };

    public ListenerOptions(Context context) {
    }

    public void setListener(ShareCallback listener) {
        this.listener = listener == null ? ShareCallback.NONE : listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                listener.onCodeInput(DELETE, -1, -1, false);
                handler.postDelayed(repeat, FIRST_DELAY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                handler.removeCallbacks(repeat);
                return true;
        }
        // Other actions, such as moves, are not consumed.
        return false;
    }
}
