package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Looks up platform members that may be missing at run time. A lookup gives null when the member
 * is absent; a call or read through a null member, or one that throws, gives the caller's default.
 */
public final class ReflectionUtils {

    public static Method findMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        try {
            return clazz == null ? null : clazz.getMethod(name, parameterTypes);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object invokeMethod(Object receiver, Object defaultValue, Method method, Object... args) {
        if (method == null) {
            return defaultValue;
        }
        try {
            return method.invoke(receiver, args);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static Field findField(Class<?> clazz, String name) {
        try {
            return clazz == null ? null : clazz.getField(name);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object readField(Object receiver, Object defaultValue, Field field) {
        if (field == null) {
            return defaultValue;
        }
        try {
            return field.get(receiver);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /** The methods of one class, looked up by name. */
    public static final class ClassMethods {
        private final Class<?> clazz;

        public ClassMethods(Class<?> clazz) {
            this.clazz = clazz;
        }

        /** Null when the class lacks the method; defaultValue is what a failed call returns. */
        public ReflectedMethod findMethod(String name, boolean defaultValue, Class<?>[] parameterTypes) {
            Method method = ReflectionUtils.findMethod(clazz, name, parameterTypes);
            return method == null ? null : new ReflectedMethod(method, defaultValue);
        }
    }

    /** A found method that returns a boolean. */
    public static final class ReflectedMethod {
        private final Method method;
        private final boolean defaultValue;

        ReflectedMethod(Method method, boolean defaultValue) {
            this.method = method;
            this.defaultValue = defaultValue;
        }

        public boolean invoke(Object receiver, Object... args) {
            Object result = invokeMethod(receiver, defaultValue, method, args);
            return result instanceof Boolean ? (Boolean) result : defaultValue;
        }
    }
}
