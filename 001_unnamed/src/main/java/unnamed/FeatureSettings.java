/*
 * Declares zero extra feature settings, and applySettings leaves both its arguments untouched.
 */
package unnamed;

import android.content.SharedPreferences;

public class FeatureSettings {

    public static final int ADDITIONAL_FEATURES_SETTINGS_SIZE = 0;

    public static void applySettings(SharedPreferences sharedPref,
                                     int[] additionalFeaturesOptions) {
    }
}
