/*
 * Stand-in for the InMobi SDK's own version info: version "0", no update url.
 */
package unnamed;

public class AppInfo {
    public static String getSdkVersion() {
        return "0";
    }

    public static String getSdkUrl() {
        return "";
    }
}
