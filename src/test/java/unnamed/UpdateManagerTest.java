/*
 * Checks the app-update path against the local server. The test asks UpdateManager for an update
 * and waits for the callback to give an APK result. It then marks external storage as mounted and
 * starts the download. Finally it waits for the install activity and checks that the downloaded
 * file exists and matches the MD5 in the result's detail.
 */
package unnamed;

import static com.rendalia.ime.AppDriver.await;
import static com.rendalia.ime.AppDriver.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.rendalia.server.LocalPackageServer;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** An app update found in the server's config and downloaded, as UpdateManager does it when MainApp starts it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    @Test
    public void updateIsFoundAndItsApkDownloadedThenInstalled() throws Exception {
        LocalPackageServer server = startServer();
        try {
            AtomicReference<UpdateCheckResult> found = new AtomicReference<UpdateCheckResult>();
            // The check answers asynchronously, so the result is kept in an AtomicReference the
            // wait below can read.
            UpdateManager.getInstance().checkUpdate(new UpdateManager.UpdateCallback() {
                @Override
                public void onCheckComplete(UpdateCheckResult result) {
                    found.set(result);
                }
            });
            await(() -> found.get() != null);
            assertEquals(UpdateType.APK.getValue(), found.get().getType());

            Application app = RuntimeEnvironment.getApplication();
            // Robolectric's environment reports external storage as mounted before
            // checkAndDownload runs.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            UpdateManager.checkAndDownload(app, found.get());
            Intent[] install = new Intent[1];
            // The assignment inside the condition keeps the intent that ended the wait.
            // getNextStartedActivity removes each intent it returns.
            await(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            // The install intent carries a content URI. Its path is then read as a file path and
            // must resolve to the downloaded APK.
            assertEquals("content", install[0].getData().getScheme());
            File apk = new File(install[0].getData().getPath());
            assertTrue(apk.isFile());
            // Equal MD5s show that the served APK was downloaded in full.
            assertEquals(found.get().getDetail().getMd5(), FileHashUtils.getMd5(apk));
        } finally {
            server.stop();
        }
    }
}
