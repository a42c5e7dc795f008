/*
 * Exposes the Settings.Secure ACCESSIBILITY_SPEAK_PASSWORD key, found by reflection once at class
 * load and read as a static String.
 */
package unnamed;

import android.provider.Settings;

import java.lang.reflect.Field;

public final class SpeakPasswordSettings {
    private static final Field accessibilitySpeakPasswordField = ReflectionUtils.findField(
            Settings.Secure.class, "ACCESSIBILITY_SPEAK_PASSWORD");

    public static final String ACCESSIBILITY_SPEAK_PASSWORD =
        (String) ReflectionUtils.readField(null, null, accessibilitySpeakPasswordField);
}
