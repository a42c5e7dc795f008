package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BroadcastChannelTest {

    private final List<Intent> received = new ArrayList<Intent>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    };

    /** Sends as the managers do: from the application, posted to the main handler. */
    private static void sendAsManager(Context app, Intent extras, String action) {
        BroadcastUtils.sendBroadcast(app, new Handler(Looper.getMainLooper()), extras, action);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void managerBroadcastReachesReceiverOfAScreen() {
        Context app = RuntimeEnvironment.getApplication();
        Activity screen = Robolectric.buildActivity(Activity.class).create().get();
        String changed = AppInfo2.getPackageName(app) + ".SKIN_CHANGED";
        String removed = AppInfo2.getPackageName(app) + ".SKIN_REMOVED";
        AppInfo2.registerReceiver(screen, receiver, AppInfo2.createIntentFilter(null, changed));

        sendAsManager(app, new Intent().putExtra("id", "42"), changed);
        sendAsManager(app, null, removed);

        assertEquals(1, received.size());
        assertEquals(changed, received.get(0).getAction());
        assertEquals("42", received.get(0).getStringExtra("id"));
        assertEquals(app.getPackageName(), received.get(0).getPackage());
    }

    @Test
    public void unregisteredReceiverHearsNothingAndSecondUnregisterIsHarmless() {
        Context app = RuntimeEnvironment.getApplication();
        String action = AppInfo2.getPackageName(app) + ".LANGUAGE_CHANGED";
        AppInfo2.registerReceiver(app, receiver, AppInfo2.createIntentFilter(null, action));
        sendAsManager(app, null, action);
        AppInfo2.unregisterReceiver(app, receiver);
        AppInfo2.unregisterReceiver(app, receiver);
        sendAsManager(app, null, action);
        assertEquals(1, received.size());
    }

    /** The sample size is rounded up to a power of two up to 8, then to a multiple of 8. */
    @Test
    public void sampleSizeKeepsDecodedImageUnderThePixelCap() {
        assertEquals(1, sampleSize(1280, 720, 1024 * 900));
        assertEquals(8, sampleSize(4000, 3000, 256 * 1500));
        assertEquals(16, sampleSize(1200, 1200, 10000));
        assertEquals(24, sampleSize(1700, 1700, 10000));
    }

    private static int sampleSize(int width, int height, int maxPixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return ImageUtils.calculateSampleSize(options, -1, maxPixels);
    }
}
