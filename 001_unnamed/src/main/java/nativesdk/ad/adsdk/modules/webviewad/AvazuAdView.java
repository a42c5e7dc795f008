/*
 * Hosts a WebView that shows an HTML ad page built by Urls.buildWebviewAdUrl. Construction reads
 * the show type, sizes the WebView, enables JavaScript, installs the scaling client and the
 * JavaScript bridge, and adds a hidden loading overlay. Nothing loads until loadWebviewAd is
 * called. For banner single, banner transparent and rectangle single, a fixed HTML size is fitted
 * into the requested size and the WebView is centred at that size. Once the page finishes, its
 * body is zoomed by the same factor.
 */
package nativesdk.ad.adsdk.modules.webviewad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.UUID;

import nativesdk.ad.adsdk.app.AdViewStateListener;
import nativesdk.ad.adsdk.common.network.Urls;
import nativesdk.ad.adsdk.common.utils.Utils;

public class AvazuAdView extends RelativeLayout {


    /**
     * Read by the web client and the JavaScript bridge on page, error and ad-count events; it may
     * be null.
     */
    protected AdViewStateListener listener;

    /**
     * Random per view; passed to the web client and the bridge as request and page-view ids.
     */
    protected UUID mReqId = UUID.randomUUID();
    protected UUID mPvId = UUID.randomUUID();

    private AdViewSettings mAdsettings;
    private WebView mContent;

    /**
     * The natural HTML size in dips for the fixed-size types, set by getDefaultAdSize; other types
     * leave it at 0.
     */
    protected int mHtmlWidthDip;
    protected int mHtmlHeightDip;

    private int mWebViewWidthDip;
    private int mWebViewHeightDip;

    private float mScale;


    private String mSourceId;
    private ProgressDialog mLoadingDialog;

    private View progressView;
    private Context mContext;
    private int adType;


    public AvazuAdView(Context context,AdViewSettings settings) {
        super(context);
        mAdsettings = settings;
        mContext = context;
        initView(context);
    }


    /**
     * Takes the smaller ratio so the HTML fits inside the requested box, and pins the limiting
     * side to the request. Example: banner single is 360x100, so a 320x200 request gives
     * widthScale about 0.889 and heightScale 2.0. The scale is then about 0.889, and the WebView
     * is 320x88 dips. Must run after getDefaultAdSize.
     */
    private void caculateScale(AdViewSettings settings) {
        float heightScale = (float) settings.getHeightDip() / mHtmlHeightDip;
        float widthScale = (float) settings.getWidthDip() / mHtmlWidthDip;
        if (heightScale > widthScale) {
            mScale = widthScale;
            mWebViewWidthDip = settings.getWidthDip();
            mWebViewHeightDip = (int) (mHtmlHeightDip * mScale);
        } else {
            mScale = heightScale;
            mWebViewWidthDip = (int) (mHtmlWidthDip * mScale);
            mWebViewHeightDip = settings.getHeightDip();
        }
    }

    private void initProgressView(Context context) {
        LinearLayout hLinearLayout = new LinearLayout(context);
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        hLinearLayout.setGravity(Gravity.CENTER);
        hLinearLayout.addView(progressBar);

        int mainBackColor = Color.WHITE ;
        if (!TextUtils.isEmpty(mAdsettings.getMainBackColor())){
            try{
                mainBackColor = Color.parseColor(mAdsettings.getMainBackColor());
            }catch(Exception ex){

            }
        }

        hLinearLayout.setBackgroundColor(mainBackColor);
        progressView = hLinearLayout;

        // Added after the WebView, so it draws on top of it when made visible.
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(progressView, params);
        progressView.setVisibility(GONE);
    }

    private void loadUrl(Context context) {
        // Uses the id from setSourceId when non-empty; otherwise it uses the source id from Utils.
        String url = Urls.buildWebviewAdUrl(context, mAdsettings, TextUtils.isEmpty(mSourceId) ? Utils.getSourceID(context) : mSourceId);
        mContent.loadUrl(url);
    }


    private void scale() {
        // Runs a javascript: URL that sets CSS zoom on the body, so the content matches the scaled
        // WebView, for example zoom 0.889.
        mContent.loadUrl("javascript:document.body.style.zoom = "
                + String.valueOf(mScale) + ";");
    }

    public void dismissLoading() {

        // Uses the same conditions as showLoading, so the overlay is only hidden where it could
        // have been shown.
        if(mAdsettings!=null && mAdsettings.isShouldShowLoading()) {

            if (getContext() instanceof Activity) {

                progressView.setVisibility(View.GONE);

            }
        }
    }


    /**
     * An unknown show type gives an empty string.
     */
    public String getAdType() {
        String result = "";
        switch (this.adType) {
            case AdViewSettings.TYPE_RECT_SINGLE:
                result = "rectangleads";
                break;
            case AdViewSettings.TYPE_RECT_WALL:
                result = "appwallads";
                break;
            case AdViewSettings.TYPE_BANNER_SINGLE:
                result = "bannerads";
                break;
            case AdViewSettings.TYPE_BANNER_TRANSPARENT:
                result = "banneradsother";
                break;
            case AdViewSettings.TYPE_BANNER_WALL:
                result = "bannerlistads";
                break;
        }
        return result;
    }

    public AdViewStateListener getAdViewStateListener() {
        return listener;
    }

    public WebView getContent() {
        return mContent;
    }

    /**
     * Works from the adType field set in initView. For rectangle single, the width is 97 dips per
     * app. The height starts at 10 and becomes 60 with a button, replacing the 10 rather than
     * adding to it. Each enabled part then adds its height. Example: 3 apps with button, icon and
     * title give 291 x 175.
     */
    public void getDefaultAdSize(int AdType) {

        if (this.adType == AdViewSettings.TYPE_BANNER_SINGLE)  {
            mHtmlWidthDip = 360;
            mHtmlHeightDip = 100;
        }else if( this.adType == AdViewSettings.TYPE_BANNER_TRANSPARENT){
            mHtmlWidthDip = 400;
            mHtmlHeightDip = 110;
        }else if (this.adType == AdViewSettings.TYPE_RECT_SINGLE ) {

            mHtmlWidthDip = mAdsettings.getAppCount() *97;
            int baseHeight = 10 ;
            if (mAdsettings.isNeedBtn()){//get Button
                baseHeight = 60 ;
            }
            if (mAdsettings.isNeedIcon()){//get Icon
                baseHeight = baseHeight + 80 ;
            }
            if (mAdsettings.isNeedTitle()){//get title
                baseHeight = baseHeight + 35 ;
            }
            if (mAdsettings.isNeedRating()){//get Rating
                baseHeight = baseHeight + 30 ;
            }

            if (mAdsettings.isNeedSize()){//get Size
                baseHeight = baseHeight +  20;
            }
            if (mAdsettings.isNeedCat()){//get Cat
                baseHeight = baseHeight + 20 ;
            }
            if (mAdsettings.isNeedReviewNum()){//get ReviewNum
                baseHeight = baseHeight +  20;
            }
            if (mAdsettings.isNeedInstalls()){//get Installs
                baseHeight = baseHeight + 20 ;
            }
            mHtmlHeightDip =  baseHeight ;

        }
    }

    protected void initView(Context context) {
        // adType must be set before getDefaultAdSize and the scaling client read it.
        adType = mAdsettings.getShowType();
        mContent = new WebView(context);

        RelativeLayout.LayoutParams params;

        if (adType == AdViewSettings.TYPE_BANNER_SINGLE || adType == AdViewSettings.TYPE_BANNER_TRANSPARENT
                || adType == AdViewSettings.TYPE_RECT_SINGLE ){

            getDefaultAdSize(adType);/** 获得当前选择广告类型的htmlWidthDip ，htmlHeightDip**/
            caculateScale(mAdsettings);
            params = new RelativeLayout.LayoutParams(Utils.dp2px(context, mWebViewWidthDip), Utils.dp2px(context, mWebViewHeightDip));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

        }else{
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        addView(mContent, params);

        mContent.setBackgroundColor(Color.TRANSPARENT);
        mContent.setHorizontalScrollBarEnabled(true);
        mContent.setVerticalScrollBarEnabled(true);

        // JavaScript is needed for the bridge and for the zoom script run by scale().
        mContent.getSettings().setJavaScriptEnabled(true);
        mContent.getSettings().setSavePassword(false);
        mContent.getSettings().setSaveFormData(false);

        mContent.setWebViewClient(obtainWebViewClient());
        mContent.setWebChromeClient(new WebChromeClient());

        mContent.addJavascriptInterface(new AdJsInterface(AvazuAdView.this, mReqId.toString(), mPvId.toString()), "AvazuAdSdkJs");

        initProgressView(mContext);
    }

    /**
     * Must be called after construction to start loading. Call setSourceId first if a custom
     * source id should be used.
     */
    public void loadWebviewAd() {
        loadUrl(mContext);
    }

    protected WebViewClient obtainWebViewClient() {
        return new ScalingWebViewClient(this);
    }

    /**
     * Empty hooks for subclasses. onAdClick runs on each intercepted navigation, onHasAd and
     * onNoAd follow the bridge's ad count, and onShow runs on attach to a window.
     */
    public void onAdClick() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onShow();

    }

    public void onHasAd() {

    }

    public void onNoAd() {
    }

    public void onShow() {

    }

    public void setAdViewStateListener(AdViewStateListener listener) {
        this.listener = listener;
    }

    public void setSourceId(String sourceId) {
        mSourceId = sourceId;
    }


    /**
     * A dialog that fails to show, for example with a context that cannot host a window, is
     * silently ignored.
     */
    public void showAlert( String msg ) {

            AlertDialog.Builder b = new AlertDialog.Builder(getContext())
                    .setMessage(msg)
                    .setNeutralButton("OK", null);
            try {
                b.create().show();
            } catch (Exception e) {
            }
    }

    public void showLoading() {

        if (mAdsettings!=null && this.mAdsettings.isShouldShowLoading()) {
            if (getContext() instanceof Activity) {

                progressView.setVisibility(View.VISIBLE);

            }
        }
    }


    /**
     * An inner class so it can read the outer ids and adType. After the base hides the overlay, it
     * applies the zoom only for the fixed-size types.
     */
    public class ScalingWebViewClient extends AdViewWebClient {
        ScalingWebViewClient(AvazuAdView adView) {
            super(adView, mReqId.toString(), mPvId.toString());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (adType == AdViewSettings.TYPE_BANNER_SINGLE || adType == AdViewSettings.TYPE_BANNER_TRANSPARENT
                    || adType == AdViewSettings.TYPE_RECT_SINGLE ) {
                scale();
            }
        }

    }
}
