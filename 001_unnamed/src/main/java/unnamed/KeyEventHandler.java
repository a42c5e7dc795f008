package unnamed;

import android.content.Context;
import android.view.KeyEvent;

/**
 * The context argument is not kept, and neither handler reacts to its event.
 */
public final class KeyEventHandler {

    public KeyEventHandler(Context context) {
    }

    // Hardware key presses are not handled.
    public void handleKeyDown(KeyEvent keyEvent) {
    }

    public void handleKeyUp(KeyEvent keyEvent) {
    }
}
