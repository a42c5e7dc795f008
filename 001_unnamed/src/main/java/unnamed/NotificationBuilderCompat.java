/*
 * Applies newer Notification.Builder settings through reflection. Each builder method and each
 * Notification constant is looked up once when the class loads, and a constant whose field is
 * missing falls back to 0 or a fixed literal. Each setter passes the builder, null, the looked-up
 * method and the argument to ReflectionUtils.invokeMethod and ignores the result, so any change
 * happens on the builder passed in.
 */
package unnamed;

import android.app.Notification;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotificationBuilderCompat {
    private static final Method setColorMethod = ReflectionUtils.findMethod(Notification.Builder.class,
            "setColor", int.class);

    private static final Method setVisibilityMethod = ReflectionUtils.findMethod(Notification.Builder.class,
            "setVisibility", int.class);

    private static final Method setCategoryMethod = ReflectionUtils.findMethod(Notification.Builder.class,
            "setCategory", String.class);

    private static final Method setPriorityMethod = ReflectionUtils.findMethod(Notification.Builder.class,
            "setPriority", int.class);

    private static final Method buildMethod = ReflectionUtils.findMethod(Notification.Builder.class,
            "build");

    private static final Field visibilitySecretField = ReflectionUtils.findField(
            Notification.class, "VISIBILITY_SECRET");

    /**
     * Read with null arguments to readField and unboxed from Integer, so the field must hold an
     * int.
     */
    private static final int VISIBILITY_SECRET = (visibilitySecretField == null ? 0 :
        (Integer) ReflectionUtils.readField(null, null, visibilitySecretField));

    private static final Field categoryRecommendationField = ReflectionUtils.findField(
            Notification.class, "CATEGORY_RECOMMENDATION");

    /**
     * Declaration order matters: each constant is computed after its Field, because static
     * initializers run from top to bottom.
     */
    private static final String CATEGORY_RECOMMENDATION = (categoryRecommendationField == null) ?
            "" : (String) ReflectionUtils.readField(null, null,
            categoryRecommendationField);

    private static final Field priorityLowField = ReflectionUtils.findField(Notification.class,
            "PRIORITY_LOW");

    private static final int PRIORITY_LOW = priorityLowField != null ?
            (Integer) ReflectionUtils.readField(null, null, priorityLowField)
            : 0;

    public static Notification build(Notification.Builder builder) {
        // From API 16 on, build() is called reflectively; older levels use getNotification
        // instead.
        return Build.VERSION.SDK_INT >= 16 ?
                (Notification) ReflectionUtils.invokeMethod(builder, null, buildMethod)
                : builder.getNotification();
    }

    public static void setVisibilitySecret(Notification.Builder builder) {
        // The visibility value is VISIBILITY_SECRET, or 0 when that constant could not be read.
        ReflectionUtils.invokeMethod(builder, null, setVisibilityMethod, VISIBILITY_SECRET);
    }

    public static void setColor(Notification.Builder builder, int color) {
        ReflectionUtils.invokeMethod(builder, null, setColorMethod, color);
    }

    public static void setCategoryRecommendation(Notification.Builder builder) {
        ReflectionUtils.invokeMethod(builder, null, setCategoryMethod, CATEGORY_RECOMMENDATION);
    }

    public static void setPriorityLow(Notification.Builder builder) {
        ReflectionUtils.invokeMethod(builder, null, setPriorityMethod, PRIORITY_LOW);
    }
}
