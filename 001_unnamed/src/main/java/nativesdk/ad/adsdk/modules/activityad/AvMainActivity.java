package nativesdk.ad.adsdk.modules.activityad;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import nativesdk.ad.adsdkcore.fragments.AvAdFragment;

/**
 * The ad wall. AvAdFragment builds the whole screen and sets it as this activity's content; after a restart the
 * fragment manager brings it back.
 */
public class AvMainActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(new AvAdFragment(), "av_ad").commit();
        }
    }
}
