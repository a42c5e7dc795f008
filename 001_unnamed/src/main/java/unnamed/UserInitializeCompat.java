/*
 * Tests whether an action string equals Intent.ACTION_USER_INITIALIZE, which is read by reflection
 * once at class load.
 */
package unnamed;

import android.content.Intent;

public final class UserInitializeCompat {
    private static final String ACTION_USER_INITIALIZE =
        (String) ReflectionUtils.readField(null, null,
                ReflectionUtils.findField(Intent.class, "ACTION_USER_INITIALIZE"));

    public static boolean isUserInitializeAction(String actionName) {
        // A null constant gives false for any input.
        return ACTION_USER_INITIALIZE != null && ACTION_USER_INITIALIZE.equals(actionName);
    }
}
