/*
 * Runs one asynchronous ad fetch. The constructor captures the request parameters and the
 * pre-execute hook reports the start. The background hook calls NetworkUtils.fetchAd, and the
 * post-execute hook sends the result to the listener's fail or success callback.
 */
package nativesdk.ad.adsdk.modules.rawdata;

import android.content.Context;

import nativesdk.ad.adsdk.app.FetchRawDataListener;
import nativesdk.ad.adsdk.common.network.NetworkUtils;
import nativesdk.ad.adsdk.common.network.data.FetchAdResult;
import nativesdk.ad.adsdk.common.utils.L;
import nativesdk.ad.adsdk.libs.task.PoolAsyncTask;

public class RawDataFetchTask extends PoolAsyncTask {

    private static final String TAG = RawDataFetchTask.class.getSimpleName();

    private Context context;
    private String unitId;
    private String filter;
    private int offset ;
    private int count ;
    private FetchRawDataListener listener ;
    private String provider;

    /**
     * The listener may be null; every callback is then skipped.
     */
    public RawDataFetchTask(Context context, String unitId,String filter , int count,
                        int offset, String provider, FetchRawDataListener listener) {
        super();
        this.context = context;
        this.unitId = unitId;
        this.filter = filter ;
        this.count = count ;
        this.offset = offset;
        this.listener = listener;
        this.provider = provider;

    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onLoadRawDataStart();
        }

    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((FetchAdResult) result);
    }

    /**
     * The params are ignored. The blocking request uses only the fields captured by the
     * constructor.
     */
    protected FetchAdResult fetchRawData(Void... params){
        FetchAdResult result = NetworkUtils.fetchAd(context, unitId, filter, count, offset, provider);
        return result ;
    }

    /**
     * A result that FetchAdResult.isFailed rejects becomes a generic Error. With no listener,
     * nothing is logged or reported. On success, result.ads.ad is passed on. Any exception thrown
     * while reading it or inside the listener is logged and swallowed, so it does not leave the
     * post-execute hook.
     */
    protected void deliverResult(FetchAdResult result){
        if (FetchAdResult.isFailed(result)){
            if(listener!=null){
                L.d(TAG,"load ad failed");
                Error error = new Error("fetch raw data error");
                listener.onLoadRawDataFail(error);
            }
        }else{
            try{
                if(listener!=null){
                    listener.onLoadRawDataSuccess(result.ads.ad);
                }
            }catch(Exception ex){
                L.d(TAG, "exception" + ex);
            }

        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchRawData();
    }

}
