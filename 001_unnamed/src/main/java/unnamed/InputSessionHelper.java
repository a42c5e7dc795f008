/*
 * Takes a context, manager and callback, and offers clear, pending-text and enable calls that all
 * do nothing.
 */
package unnamed;

import android.content.Context;

public class InputSessionHelper {

    public InputSessionHelper(Context context, DictionaryManager service, Runnable runnable) {
    }

    public void clear() {
    }

    public void setPendingText(String s) {

    }

    public void setEnabled(boolean b) {
    }
}
