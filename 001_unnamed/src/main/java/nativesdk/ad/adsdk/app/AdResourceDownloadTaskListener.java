/*
 * ResourceUpdateTask signals the start in onPreExecute, then success or failure on the main
 * thread.
 */
package nativesdk.ad.adsdk.app;

/**
 * 监听广告墙图片资源的下载
 */
public interface AdResourceDownloadTaskListener {
    void onLoadResoueceStart();

    void onLoadResourceFailed();

    void onLoadResourceSuccess();
}
