/*
 * Invokes InputMethodService.enableHardwareAcceleration on the given service by reflection, with
 * false as the second argument to invokeMethod, and returns the result as a boolean.
 */
package unnamed;

import android.inputmethodservice.InputMethodService;

import java.lang.reflect.Method;

public final class HardwareAccelerationCompat {
    private static final Method enableHardwareAccelerationMethod = ReflectionUtils.findMethod(
            InputMethodService.class, "enableHardwareAcceleration");

    public static boolean isHardwareAccelerationEnabled(InputMethodService service) {
        return (Boolean) ReflectionUtils.invokeMethod(service, false,
                enableHardwareAccelerationMethod);
    }
}
