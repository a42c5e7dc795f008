/*
 * Creates an input method subtype through the platform constructor that the running API level
 * supports.
 */
package unnamed;

import android.os.Build;
import android.view.inputmethod.InputMethodSubtype;

/**
 * Builds input method subtypes; the subtype id exists from API 17 on.
 */
public final class SubtypeFactory {

    @SuppressWarnings("deprecation")
    public static InputMethodSubtype create(int nameId, int iconId, String locale, String mode, String extraValue,
            boolean isAuxiliary, boolean overridesImplicitlyEnabledSubtype, int id) {
        // On API levels below 17 the constructor takes no id, so the id is dropped there.
        return Build.VERSION.SDK_INT >= 17
                ? new InputMethodSubtype(nameId, iconId, locale, mode, extraValue, isAuxiliary,
                        overridesImplicitlyEnabledSubtype, id)
                : new InputMethodSubtype(nameId, iconId, locale, mode, extraValue, isAuxiliary,
                        overridesImplicitlyEnabledSubtype);
    }
}
