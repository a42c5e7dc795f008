package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.rendalia.server.LocalPackageServer;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** An app update found in the server's config and downloaded, as UpdateManager does it when MainApp starts it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void updateIsFoundAndItsApkDownloadedThenInstalled() throws Exception {
        LocalPackageServer server = new LocalPackageServer(new File("stubs/server-data"), tmp.newFolder());
        server.start(0);
        try {
            ImeServiceClient.getInstance().setBaseUrl(server.getBaseUrl() + "/api");
            final AtomicReference<UpdateCheckResult> found = new AtomicReference<UpdateCheckResult>();
            UpdateManager.getInstance().checkUpdate(new UpdateManager.UpdateCallback() {
                @Override
                public void onCheckComplete(UpdateCheckResult result) {
                    found.set(result);
                }
            });
            for (int i = 0; i < 100 && found.get() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(found.get());
            assertEquals(UpdateType.APK.getValue(), found.get().getType());

            Application app = RuntimeEnvironment.getApplication();
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            UpdateManager.checkAndDownload(app, found.get());
            Intent install = null;
            for (int i = 0; i < 200 && install == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                install = shadowOf(app).getNextStartedActivity();
            }
            assertNotNull(install);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("content", install.getData().getScheme());
            File apk = new File(install.getData().getPath());
            assertTrue(apk.isFile());
            assertEquals(found.get().getDetail().getMd5(), FileHashUtils.getMd5(apk));
        } finally {
            server.stop();
        }
    }
}
