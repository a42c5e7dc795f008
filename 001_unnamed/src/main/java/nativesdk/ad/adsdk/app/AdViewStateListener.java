package nativesdk.ad.adsdk.app;

import nativesdk.ad.adsdk.modules.webviewad.AvazuAdView;

/**
 * 监听SDK加载webview广告的状态
 */
public interface AdViewStateListener {

    /**
     * WebView网页加载开始回调
     */
    public void onLoadAdStart(AvazuAdView adView);

    /**
     * WebView网页加载结束回调
     */
    public void onLoadAdFinish(AvazuAdView adView, int moduleType);

    /**
     * WebView网页加载发生错误时回调
     * @param adView : 加载错误的adview
     */
    public boolean onLoadAdError(AvazuAdView adView, String filterName);
}
