/*
 * Static entry point for the ad SDK. The setters write settings to the private "sdk_preference"
 * SharedPreferences file. initialize hands the source ID to Utils, and showAppMarket and
 * startNewsFeed start activities. directToMarket delegates to DirectToMarketLauncher. getAdRawData
 * wraps the caller's listener so that a null listener is tolerated and a null ad list becomes
 * empty, then runs a RawDataFetchTask. The shown code enforces no order among these calls.
 */
package nativesdk.ad.adsdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import nativesdk.ad.adsdk.app.DirectToMarketListener;
import nativesdk.ad.adsdk.app.FetchRawDataListener;
import nativesdk.ad.adsdk.common.network.data.FetchAdResult;
import nativesdk.ad.adsdk.common.utils.L;
import nativesdk.ad.adsdk.common.utils.Utils;
import nativesdk.ad.adsdk.modules.activityad.AvLoadingActivity;
import nativesdk.ad.adsdk.modules.directtomarket.DirectToMarketLauncher;
import nativesdk.ad.adsdk.modules.rawdata.RawDataFetchTask;

/**
 * 客户调用SDK功能的入口类。
 *
 */
public class AdSdk {
    private static final String TAG = AdSdk.class.getSimpleName();

    /**
     * 启用google广告并保存unit id
     */
    public static void enableGoogleAd(Context context, String googleUnitId) {
        SharedPreferences sp = context.getSharedPreferences("sdk_preference", context.MODE_PRIVATE);
        // Each value is written in its own edit. apply() updates the in-memory preferences at once
        // and writes to disk asynchronously, so reads in this process see both values immediately.
        sp.edit().putBoolean("enable_google_ad", true).apply();
        sp.edit().putString("google_unit_id", googleUnitId).apply();
    }

    /**
     * 启用facebook广告并保存placement id
     */
    public static void enableFacebookAd(Context context, String facebookAd) {
        SharedPreferences sp = context.getSharedPreferences("sdk_preference", context.MODE_PRIVATE);
        sp.edit().putBoolean("enable_facebook_ad", true).apply();
        sp.edit().putString("facebook_placement_id", facebookAd).apply();
    }

    /**
     * 设置AppMarket App的市场
     */
    public static void setAppMarketName(Context context, String marketName) {
        SharedPreferences sp = context.getSharedPreferences("sdk_preference", context.MODE_PRIVATE);
        sp.edit().putString("market", marketName).apply();
    }

    /**
     * 设定图片的加载方式(本地或者网络)
     * true : 选用本地图片
     * false : 选用网络图片
     */
    public static void setResourceMode(Context context, Boolean localPictureResource) {
        SharedPreferences sp = context.getSharedPreferences("sdk_preference", context.MODE_PRIVATE);
        // putBoolean unboxes the argument, so passing null throws NullPointerException.
        sp.edit().putBoolean("local_picture_resource", localPictureResource).apply();
    }

    /**
     * 初始化SDK，保存UA信息和SourceId
     *
     * @param sourceId ： 广告流量来源ID
     */
    public static void initialize(Context context, String sourceId) {
        Utils.saveUserAgentAndSourceID(context, sourceId);
    }

    /**
     * 跳转Native Market
     */
    public static void showAppMarket(Context context) {

        Intent intent = new Intent(context, AvLoadingActivity.class);
        intent.putExtra("loadingType", "update_resource");
        intent.putExtra("clickUrl", "1");
        intent.putExtra("pictureUrl", "1");
        // Needed because the context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    /**
     * 启动NewsFeed应用
     */
    public static void startNewsFeed(Context context) {
        final String SLOT_PACKAGE_NAME = "com.rss.app";
        // Returns null when the package is not installed or has no launcher activity.
        Intent newIntent = context.getPackageManager().getLaunchIntentForPackage(SLOT_PACKAGE_NAME);
        // 应用未安装时没有启动Intent
        if (newIntent == null) {
            return;
        }
        // Marks the intent as a launcher start before it is sent.
        newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        context.startActivity(newIntent);
    }

    /**
     * 直接跳转应用市场
     *
     * @param context：运行环境上下文
     * @param listener：回调
     */
    public static void directToMarket(Context context, String filterName, final DirectToMarketListener listener) {
        L.d("directToMarket");
        // Opening the market and reporting through the listener are both left to
        // DirectToMarketLauncher.
        DirectToMarketLauncher.openDirectToMarket(context, filterName, listener);
    }

    /**
     * 让外部调用者使用此SDK获取Raw Data接口
     *
     * @param context：运行环境上下文
     * @param listener：回调
     */
    public static void getAdRawData(Context context, String adspaceId, String type, int animationVersion, int count, String pkey,
                                    final FetchRawDataListener listener) {
        // Forwards each callback only when the caller's listener is non-null, so callers may pass
        // null.
        FetchRawDataListener taskListener = new FetchRawDataListener() {

            @Override
            public void onLoadRawDataStart() {
                if (listener != null) {
                    listener.onLoadRawDataStart();
                }
            }

            @Override
            public void onLoadRawDataSuccess(List<FetchAdResult.Ad> ads) {
                // A null list from the task reaches the caller as an empty list. A non-null list
                // is passed through as the same object, unfiltered.
                List<FetchAdResult.Ad> couldShowAd = new ArrayList<>();
                if (ads != null) {
                    couldShowAd = ads;
                }
                if (listener != null) {
                    listener.onLoadRawDataSuccess(couldShowAd);
                }
            }

            @Override
            public void onLoadRawDataFail(Error error) {
                if (listener != null) {
                    listener.onLoadRawDataFail(error);
                }
            }
        };
        // The task takes count before animationVersion, the reverse of this method's parameter
        // order.
        RawDataFetchTask task = new RawDataFetchTask(context, adspaceId, type, count, animationVersion, pkey, taskListener);
        // Results come back only through taskListener, and this method returns nothing.
        task.execute();
    }
}
