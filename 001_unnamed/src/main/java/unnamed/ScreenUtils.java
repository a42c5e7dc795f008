/*
 * Reads the width and height in pixels from the given Resources' current display metrics.
 */
package unnamed;

import android.content.res.Resources;

public final class ScreenUtils {
    public static int getScreenWidth(Resources res) {
        return res.getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Resources res) {
        return res.getDisplayMetrics().heightPixels;
    }
}
