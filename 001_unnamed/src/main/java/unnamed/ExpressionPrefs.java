/*
 * Stores and reads one boolean flag, under key ISINITDB in the private expression_config
 * preferences, which reads false until setInitDone writes it.
 */
package unnamed;

import android.content.Context;

public class ExpressionPrefs {
    private static final String EXP_CONFIG_NAME = "expression_config";

    private static final String EXTRA_ISINITDB = "ISINITDB";

    /**
     * commit writes the change before returning, so a read right after sees the new value.
     */
    public static void setInitDone(Context context, boolean done) {
        context.getSharedPreferences(EXP_CONFIG_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(EXTRA_ISINITDB, done)
                .commit();
    }

    public static boolean isInitDone(Context context) {
        return context.getSharedPreferences(EXP_CONFIG_NAME, Context.MODE_PRIVATE)
                .getBoolean(EXTRA_ISINITDB, false);
    }
}
