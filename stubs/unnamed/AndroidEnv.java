/*
 * Stand-in for the InMobi SDK's environment: the application context and an empty user agent.
 */
package unnamed;

import android.content.Context;

import com.rendalia.ime.MainApp;

public class AndroidEnv {
    public static Context getContext() {
        return MainApp.getInstance();
    }

    public static String getUserAgent() {
        return "";
    }
}
