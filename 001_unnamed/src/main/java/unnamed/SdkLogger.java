/*
 * Routes SDK log messages to android.util.Log when their level is enabled by a single static
 * threshold. ERROR and DEBUG messages go under a fixed tag, while INTERNAL messages use the
 * caller's tag.
 */
package unnamed;

import android.util.Log;

public final class SdkLogger {

    public enum LogLevel {
        NONE,
        ERROR,
        DEBUG,
        INTERNAL
    }

    /**
     * The two compared literals differ, so the default is always NONE and nothing is logged until
     * setLogLevel raises the threshold.
     */
    private static LogLevel logLevel = "production".equalsIgnoreCase("staging") ? LogLevel.INTERNAL : LogLevel.NONE;

    /**
     * Sets the SDK log level
     */
    public static void setLogLevel(LogLevel logLevel) {
        SdkLogger.logLevel = logLevel;
    }

    /**
     * Logs message based on LogLevel
     */
    public static void log(LogLevel level, String tag, String msg) {
        // A message passes when its level's ordinal is at most the threshold's, so a DEBUG
        // threshold passes ERROR and DEBUG but not INTERNAL. A message at level NONE matches no
        // case and prints nothing.
        if (level.ordinal() <= logLevel.ordinal()) {
            switch (level) {
                case ERROR: {
                    Log.e("[AdSdk]", msg);
                    break;
                }

                case DEBUG: {
                    Log.d("[AdSdk]", msg);
                    break;
                }

                case INTERNAL: {
                    Log.d(tag, msg);
                    break;
                }
            }
        }
    }


    /**
     * Logs message along with exception based on LogLevel
     */
    public static void log(LogLevel level, String tag, String msg, Throwable throwable) {
        if (level.ordinal() <= logLevel.ordinal()) {
            switch (level) {
                case ERROR: {
                    Log.e("[AdSdk]", msg, throwable);
                    break;
                }

                case DEBUG: {
                    Log.d("[AdSdk]", msg, throwable);
                    break;
                }

                case INTERNAL: {
                    Log.d(tag, msg, throwable);
                    break;
                }
            }
        }
    }
}
