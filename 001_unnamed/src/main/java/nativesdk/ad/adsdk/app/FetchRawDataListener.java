/*
 * Reports a raw ad fetch: its start, then either the parsed ads or an Error.
 */
package nativesdk.ad.adsdk.app;

import java.util.List;

import nativesdk.ad.adsdk.common.network.data.FetchAdResult;

/**
 * 监听获取Raw Data的状态
 */
public interface FetchRawDataListener {
    void onLoadRawDataStart();

    void onLoadRawDataSuccess(List<FetchAdResult.Ad> ads);

    void onLoadRawDataFail(Error error);
}
