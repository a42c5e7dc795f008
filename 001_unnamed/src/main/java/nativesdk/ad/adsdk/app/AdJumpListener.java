/*
 * Two callbacks: one for a store page that opened, one for a failed attempt.
 */
package nativesdk.ad.adsdk.app;

/**
 * 监听广告点击跳转应用市场的结果
 */
public interface AdJumpListener {
    void onJumpToMarketSuccess();

    void onJumpToMarketFail();
}
