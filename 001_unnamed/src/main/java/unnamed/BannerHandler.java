/*
 * Forwards messages to the banner it was built with: a what of 1 calls banner.a(true), and any
 * other what is ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.inmobi.ads.InMobiBanner;

public final class BannerHandler extends Handler {

    private InMobiBanner banner;

    public BannerHandler(InMobiBanner mBanner) {
        this.banner = mBanner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                banner.a(true);
                break;
        }
    }
}
