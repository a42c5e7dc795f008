/*
 * Fetches an ad list from the network in doInBackground, writes every complete ad to the local
 * database and deletes stored ads missing from the new response. onPreExecute reports the start to
 * the listener, and onPostExecute reports success or failure. On success it also stores the time
 * in "sdk_preference", which the fragment compares against to decide whether to reload.
 */
package nativesdk.ad.adsdkcore.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import nativesdk.ad.adsdk.common.network.NetworkUtils;
import nativesdk.ad.adsdk.common.network.data.FetchAdResult;
import nativesdk.ad.adsdk.common.utils.L;
import nativesdk.ad.adsdk.libs.task.PoolAsyncTask;
import nativesdk.ad.adsdkcore.database.AdInfo;
import nativesdk.ad.adsdkcore.database.AvDatabaseUtils;

/**
 * Get ad list data used this class
 */
public class AdListLoadTask extends PoolAsyncTask<Void, Void, FetchAdResult> {

  
  private final static String TAG = AdListLoadTask.class.getSimpleName();
  
  private Context mContext;
  private String sourceId;
  private String excludePackages;
  private int limitNumber;
  private int creatives;
  private AdListLoadTaskListener mListener;
  private String market;

  /**
   * Only stores the arguments; no request is made until the task is executed.
   */
  public AdListLoadTask(Context context, String sourceId,String excludePackages, int limitNumber, int creatives,
      String market, AdListLoadTaskListener listener) {
    mContext = context;
    this.sourceId = sourceId;
    this.excludePackages = excludePackages;
    this.limitNumber = limitNumber;
    this.creatives = creatives;
    mListener = listener;
    this.market = market;
  }


  @Override
  protected void onPreExecute() {
    if (mListener != null) {
      mListener.onLoadRawDataStart();
    }
  }

  @Override
  protected FetchAdResult doInBackground(Void... params) {

    FetchAdResult ads =
        NetworkUtils.fetchAd(mContext, sourceId, excludePackages, limitNumber, creatives, market);
    // A failed fetch returns null, which onPostExecute reports as a failure.
    if (!FetchAdResult.isFailed(ads)) {
      List<AdInfo> adInfoList = new ArrayList<AdInfo>();
      for (int i = 0; i < ads.ads.ad.size(); i++) {
        FetchAdResult.Ad data = ads.ads.ad.get(i);
        // Ads with a required field missing are neither stored nor counted as present, so a stored
        // copy of such an ad is deleted below.
        boolean checkError = checkAdInfoError(data);
        if (!checkError) {
          L.d("checkAdInfoError");
          AdInfo info = new AdInfo(data);
          adInfoList.add(info);
          AvDatabaseUtils.updateAdToDatabase(mContext, info);
        }
      }
      // Only the ids of ads that passed validation count as current.
      removeDeprecatedAds(mContext, adInfoList);
      return ads;
    } else {
      ads = null;
      return ads;}
  }

  @Override
  protected void onPostExecute(final FetchAdResult result) {
    SharedPreferences sp = mContext.getSharedPreferences("sdk_preference", 0);
    // On failure the success time is left unchanged, so the next check fetches again.
    if (FetchAdResult.isFailed(result) && mListener != null) {
      L.d(TAG,"load ad failed");
      Error mError = new Error("fetch raw data error");
      mListener.onLoadLoadAdListFail(mError);
    } else {
      try {
        // The time is saved before the listener runs, so for the next two minutes checkDataUpdate
        // uses the cache.
        sp.edit()
            .putLong("download_resource_task_last_success",
                System.currentTimeMillis()).apply();
        if (mListener!=null) {
          // The listener receives the raw response list, which still includes ads skipped by
          // validation.
          mListener.onLoadAdListSuccess(result.ads.ad);
        }
      } catch (Exception e) {
        L.d("e",e);
        L.d(TAG, "exception" + e);
      }      
    }

  }
  /**
   * True when any of the six required fields is null or empty.
   */
  private boolean checkAdInfoError(FetchAdResult.Ad ad) {
    boolean isError = false;
    if (TextUtils.isEmpty(ad.campaignID) || TextUtils.isEmpty(ad.payOut)
        || TextUtils.isEmpty(ad.packageName) || TextUtils.isEmpty(ad.description)
        || TextUtils.isEmpty(ad.clickURL)  || TextUtils.isEmpty(ad.icon)) {
      isError = true;
    }
    return isError;
  }

  /**
   * Remove the AD in local db if not present in latest AD list.
   * 
   * @param context
   * @param newDatas The latest AD list.
   */
  public synchronized static void removeDeprecatedAds(Context context, List<AdInfo> newDatas) {
    // A null list leaves the database untouched; an empty list deletes every cached ad returned by
    // the "sortall" query.
    if (newDatas != null) {
      List<AdInfo> cached = AvDatabaseUtils.getCacheAdData(context, -1, "sortall");
      // A set gives a constant-time membership check for each cached row.
      HashSet<String> newIds = new HashSet<String>();
      for (int i = 0; i < newDatas.size(); i++) {
        newIds.add(newDatas.get(i).campaignid);
      }

      for (int i = 0; i < cached.size(); i++) {
        AdInfo info = cached.get(i);
        if (!newIds.contains(info.campaignid)) {
          AvDatabaseUtils.removeData(context, info);
        }
      }
    }
  }
}
