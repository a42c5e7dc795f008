/*
 * Stand-in for an InMobi SDK internal that the leftover InMobi classes of package unnamed
 * (AdResponseData, SdkConfig, WebViewLoader, NetworkRequest) use; nothing in the app reaches them.
 */
package unnamed;

import android.content.Context;

import com.rendalia.ime.MainApp;

/** The application context and the user agent. */
public class AndroidEnv {
    public static Context getContext() {
        return MainApp.getInstance();
    }

    public static String getUserAgent() {
        return AppInfo2.getUserAgent(getContext());
    }
}
