/*
 * Opens an ad's store link without showing any ad view. It fetches a batch of raw ads, picks one
 * at random and passes its click URL to AdClickHandler. The caller's listener is kept in a static
 * field until the asynchronous fetch calls back. A fetch error, an empty batch or a null click URL
 * is reported through DirectMarketToFail. The field is cleared after each outcome.
 */
package nativesdk.ad.adsdk.modules.directtomarket;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import nativesdk.ad.adsdk.app.DirectToMarketListener;
import nativesdk.ad.adsdk.app.FetchRawDataListener;
import nativesdk.ad.adsdk.common.network.data.FetchAdResult;
import nativesdk.ad.adsdk.modules.rawdata.RawDataFetchTask;
import nativesdk.ad.adsdk.modules.webviewad.adclick.AdClickHandler;

public class DirectToMarketLauncher {

    /**
     * This holds the application context, so the static field does not keep the caller's Activity
     * alive.
     */
    private static Context appContext;

    private static DirectToMarketListener listener;

    /**
     * Requests 20 ads from offset 0, with an empty filter and the "google" provider, using uuid as
     * the unit id.
     */
    public static void openDirectToMarket(Context context, String uuid, DirectToMarketListener listener) {
        appContext = context.getApplicationContext();
        DirectToMarketLauncher.listener = listener;
        RawDataFetchTask RawTask = new RawDataFetchTask(
                context, uuid, "", 20, 0, "google", new FetchRawDataListener() {
            @Override
            public void onLoadRawDataStart() {
            }


            @Override
            public void onLoadRawDataFail(Error error) {
                if (DirectToMarketLauncher.listener != null) DirectToMarketLauncher.listener.DirectMarketToFail();
                DirectToMarketLauncher.listener = null;
            }

            @Override
            public void onLoadRawDataSuccess(List<FetchAdResult.Ad> ads) {


                List<String> ClickURLList = new ArrayList<>();

                if (ads == null || ads.isEmpty()) {
                    if (DirectToMarketLauncher.listener != null) DirectToMarketLauncher.listener.DirectMarketToFail();
                    DirectToMarketLauncher.listener = null;
                    return;
                }

                // pick one of the returned ads at random
                int position = new Random().nextInt(ads.size() + 0) + 0;
                String ClickURL = ads.get(position).clickURL;
                if (ClickURL == null) {
                    if (DirectToMarketLauncher.listener != null) DirectToMarketLauncher.listener.DirectMarketToFail();
                } else {
                    // The listener is handed to the click handler before the static field is
                    // cleared below.
                    AdClickHandler adClick = AdClickHandler.createWithListener(appContext, DirectToMarketLauncher.listener);
                    adClick.handleAdClick(ClickURL);
                }
                DirectToMarketLauncher.listener = null;
            }
        });
        RawTask.execute();
    }

}
