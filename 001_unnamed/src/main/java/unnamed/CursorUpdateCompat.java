/*
 * Asks an InputConnection for cursor and composition updates via requestCursorUpdates, which is
 * located by reflection once when the class loads. Callers can check isSupported first; when the
 * method was not found, requests return false without invoking anything.
 */
package unnamed;

import android.view.inputmethod.InputConnection;

public final class CursorUpdateCompat {
    private static final ReflectionUtils.ClassMethods inputConnectionClass =
        new ReflectionUtils.ClassMethods(InputConnection.class);

    private static final ReflectionUtils.ReflectedMethod requestCursorUpdatesMethod =
        inputConnectionClass.findMethod("requestCursorUpdates", false, new Class[]{int.class});

    private static int CURSOR_UPDATE_IMMEDIATE = 1;
    private static int CURSOR_UPDATE_MONITOR = 2;

    public static boolean isSupported() {
        return requestCursorUpdatesMethod != null;
    }

    private static boolean invokeRequestCursorUpdates(InputConnection inputConnection, int cursorUpdateMode) {
        return isSupported() ? requestCursorUpdatesMethod.invoke(inputConnection, cursorUpdateMode)
                : false;
    }

    /**
     * Each flag ORs in one bit: notifyComposition adds 2 and notifyCursor adds 1, so both true
     * gives mode 3 and both false passes 0.
     */
    public static boolean requestCursorUpdates(InputConnection inputConnection, boolean notifyComposition, boolean notifyCursor) {
        int mode = 0;
        mode |= notifyComposition ? CURSOR_UPDATE_MONITOR : 0;
        mode |= notifyCursor ? CURSOR_UPDATE_IMMEDIATE : 0;
        return invokeRequestCursorUpdates(inputConnection, mode);
    }
}
