/*
 * Stand-in for an InMobi SDK internal that the leftover InMobi classes of package unnamed
 * (AdResponseData, SdkConfig, WebViewLoader) use; nothing in the app reaches them.
 */
package unnamed;

/** The SDK's own version and where a newer one would be fetched from: none here. */
public class AppInfo {
    public static String getSdkVersion() {
        return "0";
    }

    public static String getSdkUrl() {
        return "";
    }
}
