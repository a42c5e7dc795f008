package unnamed;

import android.view.HapticFeedbackConstants;
import android.view.SoundEffectConstants;
import android.view.View;

/**
 * Key feedback of the keyboard's panels: a tap (-1) or an action key (-15) on a view gives the
 * click sound and a light vibration of that view.
 */
public class EventDispatcher {
    private static final EventDispatcher INSTANCE = new EventDispatcher();

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(int code, Object source) {
        if (!(source instanceof View)) {
            return;
        }
        View v = (View) source;
        v.playSoundEffect(SoundEffectConstants.CLICK);
        v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
    }
}
