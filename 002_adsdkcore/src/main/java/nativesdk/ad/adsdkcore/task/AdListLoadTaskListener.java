/*
 * Callbacks for an ad list load: start before fetching, then either success with the fetched ads
 * or failure with an Error.
 */
package nativesdk.ad.adsdkcore.task;

import java.util.List;

import nativesdk.ad.adsdk.common.network.data.FetchAdResult;

/**
 * Call back listener
 */
public interface AdListLoadTaskListener {
  public void onLoadAdListSuccess(List<FetchAdResult.Ad> data);
  public void onLoadLoadAdListFail(Error error);
  public void onLoadRawDataStart();
}
