/*
 * Pair of callbacks reporting whether a direct store jump succeeded or failed.
 */
package nativesdk.ad.adsdk.app;

/**
 * 监听直接跳转应用市场的结果
 */
public interface DirectToMarketListener {
    void DirectToMarketSuccess();

    void DirectMarketToFail();
}
