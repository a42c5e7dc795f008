package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.rendalia.ime.MainApp;

/** Facts about this device, for server requests and ad URLs. */
public class DeviceProperties {

    private static final DeviceProperties instance = new DeviceProperties();

    public static DeviceProperties getInstance() {
        return instance;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The settings' Android id: the app has no phone-state permission for a hardware id. */
    public String getDeviceId() {
        return AppUtils.getAndroidId(MainApp.getInstance());
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public int getScreenDensity() {
        return MainApp.getInstance().getResources().getDisplayMetrics().densityDpi;
    }

    /** Width x height in pixels, e.g. "1080x1920". */
    public String getResolution() {
        DisplayMetrics dm = MainApp.getInstance().getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /** The ConnectivityManager type of the connected network (TYPE_WIFI, TYPE_MOBILE, ...), or -1 when offline. */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
