/*
 * Turns a scheduled key into a delayed long-press callback, using the accessibility long-press
 * timeout read from resources.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.rendalia.ime.latin.R;

final class LongPressHandler extends Handler {

    public interface LongPressListener {
        public void onLongPress(KeyboardKey key);
    }

    private final LongPressListener listener;
    private final long longPressTimeout;

    private static final int MSG_LONG_PRESS = 1;

    public LongPressHandler(LongPressListener lis, Context context) {
        this.listener = lis;
        longPressTimeout = context.getResources().getInteger(
                R.integer.config_accessibility_long_press_key_timeout);
    }

    public void cancelLongPress() {
        removeMessages(MSG_LONG_PRESS);
    }

    /**
     * Cancels any pending press first, so only the most recent key can fire.
     */
    public void scheduleLongPress(KeyboardKey view) {
        cancelLongPress();
        sendMessageDelayed(obtainMessage(MSG_LONG_PRESS, view), longPressTimeout);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_LONG_PRESS:
            // Clears any remaining queued press before calling the listener, so each schedule
            // produces at most one callback.
            cancelLongPress();
            listener.onLongPress((KeyboardKey) msg.obj);
            break;
        default:
            super.handleMessage(msg);
            break;
        }
    }

}
