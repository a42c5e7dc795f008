/*
 * Holds the InputMethodManager for a context. It also holds two InputMethodManager methods looked
 * up by reflection at class load: switchToNextInputMethod(IBinder, boolean) and
 * shouldOfferSwitchingToNextInputMethod(IBinder).
 */
package unnamed;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Method;

public final class InputMethodSwitcher {
    public final InputMethodManager inputMethodManager;
    private static final Method switchToNextInputMethodMethod = ReflectionUtils.findMethod(
            InputMethodManager.class, "switchToNextInputMethod", IBinder.class, boolean.class);
    private static final Method shouldOfferSwitchingMethod = ReflectionUtils.findMethod(
            InputMethodManager.class, "shouldOfferSwitchingToNextInputMethod", IBinder.class);

    public InputMethodSwitcher(Context context) {
        // Fetched once per instance and exposed as a public final field.
        inputMethodManager =
            (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
