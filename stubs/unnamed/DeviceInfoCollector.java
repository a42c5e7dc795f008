/*
 * Stand-in for the InMobi SDK's lookup of the ad server's key: it fills in nothing.
 */
package unnamed;

import android.content.Context;

public class DeviceInfoCollector {
    private static final DeviceInfoCollector INSTANCE = new DeviceInfoCollector();

    public static DeviceInfoCollector getInstance() {
        return INSTANCE;
    }

    public void fill(DeviceInfo info, Context context) {
    }
}
