/*
 * Looks up the store app by package name and builds view intents for an app's store listing.
 * marketInfo's lookup feeds both the installed check and the version string.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.rendalia.ime.MainApp;

public final class MarketUtils {
    private static final String MARKET_PACKAGE = "com.android.vending";

    public static boolean isMarketInstalled(Context context) {
        return marketInfo(context) != null;
    }

    /** "V" plus the market app's major version, e.g. "V6" for 6.2.14; null when not installed. */
    public static String getMarketVersion() {
        PackageInfo info = marketInfo(MainApp.getInstance());
        if (info == null || info.versionName == null) {
            return null;
        }
        // split takes a regex, so the dot is escaped; a version name with no dot is kept whole.
        return "V" + info.versionName.split("\\.")[0];
    }

    public static void openMarket(Context context) {
        openMarket(context, context.getPackageName());
    }

    /** The market app's page for pkg, or the web page when no app handles the market link. */
    public static void openMarket(Context context, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // Required when the context is not an Activity, because starting an activity from such a
        // context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isMarketInstalled(context)) {
            // Pins the intent to the store app when it is installed; otherwise any handler of
            // market links may take it.
            intent.setPackage(MARKET_PACKAGE);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // An ActivityNotFoundException from this second start reaches the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private static PackageInfo marketInfo(Context context) {
        try {
            // Any failure, a missing package included, reads as not installed.
            return context.getPackageManager().getPackageInfo(MARKET_PACKAGE, 0);
        } catch (Exception e) {
            return null;
        }
    }
}
