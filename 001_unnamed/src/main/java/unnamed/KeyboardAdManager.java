/*
 * Shows ads attached to the keyboard in PopupWindows and toolbar items, and keeps track of which
 * popups are on screen. Public entry points read the current, primary or banner slot from the
 * update config and pick an ad unit through AdFactory. They then build a popup or toolbar item,
 * and asynchronous SDK callbacks fill it in. Each popup shown through addPopup goes into
 * shownPopups and leaves through its dismiss listener. Banner popups are also held weakly in
 * popupRefs, so cleanUpPopups spares them while dismissAllPopups, run on each onStartInput, closes
 * everything. init must run before any ad path, because inflation, preferences and loading all use
 * the stored context.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.InputView;
import com.rendalia.ime.latin.LatinIME;
import com.rendalia.ime.latin.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import nativesdk.ad.adsdk.AdSdk;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Obtained through getInstance as an application component. All popup bookkeeping methods that
 * touch shownPopups are synchronized on this instance.
 */
public class KeyboardAdManager implements AnalyticsTracker2 {
    static final Logger log = LoggerFactory.getLogger("AdMgr");
    static final String PREF = "ad";
    /**
     * Strong list of popups counted as on screen. addPopup refuses duplicates, and each popup's
     * dismiss listener removes it, so the list mirrors what is visible unless a bulk dismiss
     * clears it first.
     */
    final List<PopupWindow> shownPopups = new ArrayList<>();
    /**
     * Weak references to banner popups registered by trackPopup. Entries whose popup has been
     * collected are pruned by cleanupReferences after every lookup.
     */
    final List<WeakReference<PopupWindow>> popupRefs = new ArrayList<>();
    AdSdkManager sdkManager;
    /**
     * Set in init and used for inflation, preferences, package name lookups and every ad load, so
     * every other method needs init to have run first.
     */
    Context context;


    static final Random random = new Random();
    static final ChannelType[] adTypes = new ChannelType[]{ChannelType.TYPE_ONE, ChannelType.TYPE_THREE, ChannelType.TYPE_TWO};
    static int adCounter = 0;








    /**
     * Builds a full-screen popup whose x is taken from the anchor view and whose y is the window
     * top. It is shown at once, with a spinner, and its list gets a FullscreenAdAdapter when the
     * native list loads. It is returned already showing and registered in shownPopups.
     */
    @SuppressLint("InflateParams")
    private PopupWindow showWholePageAd(final View relateView, final AdSlot adSlot, final AdUnitInfo unitInfo){
        View contentView = LayoutInflater.from(context).inflate(R.layout.activity_wholepage_ads, null);

        final PopupWindow mPopupWindow = new PopupWindow(contentView,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ImageView imgViewClose = contentView.findViewById(R.id.img_exit);
        imgViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing runs the dismiss listener set below, which takes the popup out of
                // shownPopups.
                dismissPopup(mPopupWindow);
            }
        });

        // A non-focusable popup leaves key input with the keyboard window. Outside-touchable lets
        // taps outside the popup close it, which also reaches removePopup through the dismiss
        // listener.
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false passes every touch on to the popup's normal handling, including
                // the outside-touch dismissal.
                return false;
            }
        });
        final int[] loc = new int[2];
        // getLocationInWindow fills loc with the anchor's x and y in its window. Only x is used
        // here, so the page lines up horizontally with the anchor and starts at the window top.
        relateView.getLocationInWindow(loc);
        mPopupWindow.showAtLocation(relateView, Gravity.NO_GRAVITY, loc[0], 0);
        // Registered right after showing, so hasVisiblePopup blocks any other ad while this one is
        // up.
        addPopup(mPopupWindow);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                removePopup(mPopupWindow);
            }
        });
        ListView listView = (ListView)contentView.findViewById(R.id.lv_ads);
        ImageView imgProgress = (ImageView)contentView.findViewById(R.id.img_progress);
        // The adapter class tells loadNativeList to build a FullscreenAdAdapter in onLoaded.
        loadNativeList(adSlot, unitInfo, imgProgress, listView, FullscreenAdAdapter.class);

        return mPopupWindow;
    }

    /**
     * Looks up the application's component registry on each call rather than holding a static
     * field.
     */
    public static KeyboardAdManager getInstance() {
        return MainApp.getInstance().getComponent(KeyboardAdManager.class);
    }

    /**
     * When AdFactory has no list renderer for the unit, nothing happens: no spinner starts and the
     * list stays empty while the popup remains shown. The adapter is chosen by comparing
     * adapterClass by identity with the two known classes, so any other class leaves the list
     * without an adapter.
     */
    private void loadNativeList(final AdSlot adSlot, AdUnitInfo unitInfo, final ImageView imgProgress, final ListView listView, final Class<? extends BaseAdapter> adapterClass) {
        NativeListRenderer nativeList = AdFactory.createNativeListRenderer(unitInfo);
        if(nativeList != null){
            AnimationUtil.startProgress(context, imgProgress);
            log.info("loadAdNativeListData:loadAdNativeList");
            // The spinner stops on failure, on leaving the app and when onLoaded hands over the ads.
            // onLoad leaves it running.
            AdFactory.loadAd(context, nativeList, unitInfo, new NativeListRenderer.ListListener() {
                @Override
                public void onLoad(NativeListRenderer nativeListRenderer) {
                    log.info("loadAdNativeListData:onLoad");
                }

                @Override
                public void onFailed(NativeListRenderer nativeListRenderer, String errMsg) {
                    log.info("loadAdNativeListData:onFailed:"+errMsg);
                    AnimationUtil.stopProgress(imgProgress);
                }

                @Override
                public void onLoaded(NativeListRenderer nativeListRenderer) {
                    log.info("loadAdNativeListData:onLoaded");
                    AnimationUtil.stopProgress(imgProgress);
                    if(adapterClass == FullscreenAdAdapter.class){
                        FullscreenAdAdapter adAdapter = new FullscreenAdAdapter(context, nativeListRenderer.getNativeAds());
                        listView.setAdapter(adAdapter);
                    }
                    if(adapterClass == PopupAdAdapter.class){
                        PopupAdAdapter adAdapter = new PopupAdAdapter(context, nativeListRenderer.getNativeAds());
                        listView.setAdapter(adAdapter);

                    }
                }

                @Override
                public void onClicked(NativeListRenderer nativeListRenderer) {
                    log.info("loadAdNativeListData:onClicked");
                }

                @Override
                public void onLeave(NativeListRenderer nativeListRenderer) {
                    log.info("loadAdNativeListData:onLeaveApplication");
                    AnimationUtil.stopProgress(imgProgress);
                }


            });
        }
    }

    /**
     * Returns true only when the popup was non-null and showing and has now been dismissed. A null
     * or already hidden popup gives false and nothing is changed.
     */
    static boolean dismissPopup(PopupWindow popupWindow) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Builds a screen-wide popup 200dp tall that opens at once with a spinner, gets a
     * PopupAdAdapter on load, and is returned already showing. Its bottom edge sits at the
     * anchor's top, moved down by the slot's offset.
     */
    @SuppressLint("InflateParams")
    private PopupWindow showPopupAd(final View relateView, final AdSlot adSlot, final AdUnitInfo unitInfo) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_pop_ad, null);

        final int contentWidth = DisplayUtils.getScreenWidth();
        final int contentHeight = DisplayUtils.dpToPx(200);
        // Slot offset in dp, converted to pixels and added to y, so a positive offset moves the
        // popup down over the anchor.
        final int bottomY = DisplayUtils.dpToPx(adSlot.getOffsetY());

        final PopupWindow mPopupWindow = new PopupWindow(contentView,contentWidth, contentHeight);
        ImageView imgViewClose = contentView.findViewById(R.id.img_exit);
        imgViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup(mPopupWindow);
            }
        });

        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        final int[] loc = new int[2];
        relateView.getLocationInWindow(loc);
        // For example, with density 3, anchor y 1500 px and offset 10dp: the height is 600 px and
        // the offset 30 px, so y = 1500 - 600 + 30 = 930 and the popup ends 30 px below the
        // anchor's top.
        mPopupWindow.showAtLocation(relateView, Gravity.NO_GRAVITY, loc[0], loc[1] - contentHeight + bottomY);
        addPopup(mPopupWindow);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                removePopup(mPopupWindow);
            }
        });
        ListView listView = (ListView)contentView.findViewById(R.id.lv_ads);
        ImageView imgProgress = (ImageView)contentView.findViewById(R.id.img_progress);
        loadNativeList(adSlot, unitInfo, imgProgress, listView, PopupAdAdapter.class);
        
        return mPopupWindow;
    }

    /**
     * Removes entries whose PopupWindow has been garbage collected. Removing through the iterator
     * avoids a ConcurrentModificationException while walking the list.
     */
    private void cleanupReferences(){
        for(Iterator<WeakReference<PopupWindow>> it = popupRefs.iterator(); it.hasNext();){
            WeakReference<PopupWindow> item = it.next();
            if(item.get() == null){
                it.remove();
            }
        }
    }

    /**
     * Returns the popup before the banner has loaded. It is shown only once the renderer calls
     * onLoaded. Null comes back when no renderer exists for unitInfo.
     */
    @SuppressLint("InflateParams")
    private PopupWindow showBannerAd(final View relateView, final AdSlot adSlot, AdUnitInfo unitInfo) {
        // Stays null when AdFactory has no renderer for the unit. tryShowBannerAd reads that as
        // nothing shown.
        PopupWindow popupWindow = null;
        AdRenderer controller = AdFactory.createRenderer(unitInfo);
        if(controller != null){
            // Inflated with the application instance from MainApp rather than the stored context.
            ViewGroup contentView = (ViewGroup) LayoutInflater.from(MainApp.getInstance()).inflate(R.layout.layout_banner_ad, null);
            final ViewGroup adContainer = (ViewGroup) contentView.findViewById(R.id.ad_container);
            final ImageView imgViewClose = (ImageView)contentView.findViewById(R.id.img_close);
            final int adWidth = DisplayUtils.getScreenWidth();
            // Keeps a 320:50 banner ratio at full screen width. For example, 1080 px wide gives
            // 1080 * 50 / 320 = 168 px after integer division.
            final int adHeight = adWidth * 50 / 320;
            // Added to the anchor's y when shown, so the banner opens at the anchor's top edge
            // moved down by this many pixels.
            final int heightOffset = DisplayUtils.dpToPx(adSlot.getOffsetY());

            popupWindow = new PopupWindow(contentView,
                    adWidth, adHeight);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

            // A final copy is needed so the anonymous listeners below can refer to the popup.
            final PopupWindow popup = popupWindow;

            imgViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopup(popup);

                }
            });
            log.info("showBanner:loadAdBanner");
            AdFactory.loadAd(context, controller, unitInfo, new AdRenderer.RendererListener() {
                @Override
                public void onLoad(AdRenderer adMobBannerRenderer) {
                    log.info("showBanner:onLoad");
                }

                @Override
                public void onFailed(AdRenderer adMobBannerRenderer, String errMsg) {
                    log.info("showBanner:onFailed:"+errMsg);
                }

                @Override
                public void onLoaded(AdRenderer adMobBannerRenderer) {
                    log.info("showBanner:onLoaded");

                    final View bannerView = adMobBannerRenderer.getView();

                    // The SDK's banner view is put into the container only once it has loaded,
                    // just before the popup is shown.
                    adContainer.addView(bannerView);

                    int[] loc = new int[2];
                    relateView.getLocationInWindow(loc);
                    int[] position = loc;

                    int x = position[0];
                    int y = position[1];

                    // showAtLocation can throw when the anchor is no longer attached. The
                    // exception is printed, and the popup is then never added to shownPopups or
                    // popupRefs.
                    try {
                        final PopupWindow popS = popup;
                        popS.showAtLocation(relateView, Gravity.NO_GRAVITY, x, y + heightOffset);
                        // addPopup makes hasVisiblePopup see the banner. trackPopup puts it in
                        // popupRefs, which keeps it open through cleanUpPopups but not through
                        // dismissAllPopups.
                        addPopup(popS);
                        trackPopup(popS);

                        popS.setOnDismissListener(new PopupWindow.OnDismissListener() {

                            @Override
                            public void onDismiss() {
                                removePopup(popS);
                            }

                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

                @Override
                public void onClicked(AdRenderer adMobBannerRenderer) {
                    log.info("showBanner:onClicked");
                    final PopupWindow popS = popup;
                    // A click on the banner closes it, and its dismiss listener then removes it
                    // from shownPopups.
                    dismissPopup(popS);
                }

                @Override
                public void onLeave(AdRenderer adMobBannerRenderer) {
                    log.info("showBanner:onLeaveApplication");
                }

            });
        }
        return popupWindow;
    }

    /**
     * Returns the popup before the native ad loads. It shows only when the renderer calls
     * onLoaded, and null comes back when no renderer exists.
     */
    @SuppressLint("InflateParams")
    private PopupWindow showPushAd(final View relateView, final AdSlot adSlot, AdUnitInfo unitInfo) {
        // Stays null when AdFactory has no native renderer for the unit. tryShowPushAd then
        // reports that nothing was shown.
        PopupWindow popupWindow = null;

        NativeAdRenderer nativeAdRenderer = AdFactory.createNativeRenderer(unitInfo);
        if(nativeAdRenderer != null) {

            final View contentView = LayoutInflater.from(context).inflate(R.layout.layout_push_ad, null);
            final ImageView imgAppIcon = contentView.findViewById(R.id.img_app_icon);
            final TextView txTitle = contentView.findViewById(R.id.tv_title);
            final TextView txContent = contentView.findViewById(R.id.tv_content);
            final ImageView imgProgress = contentView.findViewById(R.id.img_progress);
            final ImageView imgClose = contentView.findViewById(R.id.img_close);

            // A fixed 242 by 136 dp card. For example, at density 2 this is 484 by 272 px.
            final int adWidth = DisplayUtils.dpToPx(242);
            final int adHeight = DisplayUtils.dpToPx(136);
            final int heightOffset = DisplayUtils.dpToPx(adSlot.getOffsetY());

            popupWindow = new PopupWindow(contentView,
                    adWidth, adHeight);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

            final PopupWindow popup = popupWindow;

            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The spinner is stopped on close as well, so its animation does not keep
                    // running on a popup that has been dismissed.
                    AnimationUtil.stopProgress(imgProgress);
                    dismissPopup(popup);
                }
            });

            // The spinner starts now, but the popup itself appears only in onLoaded, after the
            // title, text and icon are bound.
            AnimationUtil.startProgress(context, imgProgress);
            log.info("showPopupNative:loadAdNative");
            AdFactory.loadAd(context, nativeAdRenderer, unitInfo, new NativeAdRenderer.NativeListener() {
                @Override
                public void onLoad(NativeAdRenderer unifiedNativeAdRenderer) {
                    log.info("showPopupNative:onLoad");
                }

                @Override
                public void onFailed(NativeAdRenderer unifiedNativeAdRenderer, String errMsg) {
                    log.info("showPopupNative:onFailed:"+errMsg);
                    AnimationUtil.stopProgress(imgProgress);
                }

                @Override
                public void onLoaded(NativeAdRenderer unifiedNativeAdRenderer) {
                    log.info("showPopupNative:onLoaded");
                    AnimationUtil.stopProgress(imgProgress);

                    txTitle.setText(unifiedNativeAdRenderer.getTitle());
                    txContent.setText(unifiedNativeAdRenderer.getDescription());
                    // Binds the SDK's extras to the icon view first, then registers the whole card
                    // with the renderer, so the SDK can attach its click handling to it.
                    unifiedNativeAdRenderer.bindView(unifiedNativeAdRenderer.getExtras(), imgAppIcon);

                    unifiedNativeAdRenderer.bindView(contentView);

                    int[] loc = new int[2];
                    relateView.getLocationInWindow(loc);
                    int[] position = loc;

                    int x = position[0];
                    int y = position[1];

                    try {
                        final PopupWindow popS = popup;
                        // Places the card so its bottom meets the anchor's top, moved by the
                        // offset. For example, anchor y 1400, height 272 and offset 20 give y =
                        // 1400 - 272 + 20 = 1148.
                        popS.showAtLocation(relateView, Gravity.NO_GRAVITY, x, y - adHeight + heightOffset);
                        addPopup(popS);

                        popS.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                removePopup(popS);
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

                @Override
                public void onClicked(NativeAdRenderer unifiedNativeAdRenderer) {
                    log.info("showPopupNative:onClicked");
                    AnimationUtil.stopProgress(imgProgress);

                    final PopupWindow popS = popup;
                    // Clicking the ad closes the card, and the dismiss listener takes it out of
                    // shownPopups.
                    dismissPopup(popS);
                }

                @Override
                public void onLeave(NativeAdRenderer unifiedNativeAdRenderer) {
                    log.info("showPopupNative:onLeaveApplication");
                }

            });
        }
        return popupWindow;
    }

    /**
     * Chooses the gift button icon from the current slot's type by exact value equality. With no
     * slot, or with a type matching none of the three channels, the default gift drawable is
     * returned.
     */
    public int getGiftIconRes(){
        int iconRes = R.drawable.nav_gift;
        AdSlot adSlot = getCurrentAd();
        if(adSlot != null){
            int type = adSlot.getAdType();
            if(type == ChannelType.TYPE_ONE.getValue()){
                iconRes = R.drawable.ic_popup_ad;
            } else if(type == ChannelType.TYPE_THREE.getValue()){
                iconRes = R.drawable.ic_fullscreen_ad;
            } else if(type == ChannelType.TYPE_TWO.getValue()){
                iconRes = R.drawable.ic_url_ad;
            }
        }
        return iconRes;
    }


    /**
     * Private preferences named "ad", passed to each AdGate that decides whether a slot may be
     * shown and records its showings.
     */
    public SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }


    /**
     * Returns null when there is no update config, so callers must handle null. configToolbarIcons
     * does this through ListUtils.size.
     */
    public List<AdSlot> getAdList() {
        List<AdSlot> adSlots = null;
        UpdateDetail adConfig = getAdConfig();
        if(adConfig != null){
            adSlots = adConfig.getAdSlots();
        }
        return adSlots;
    }

    public AdStrategy getAdStrategy(){
        UpdateDetail adConfig = getAdConfig();
        if(adConfig != null){
           return adConfig.getStrategy();
        }
        return null;
    }

    /**
     * Every slot lookup below calls this, so each one reads whatever update info UpdateManager
     * holds at that moment.
     */
    public UpdateDetail getAdConfig() {
        return UpdateManager.getInstance().getUpdateInfo();
    }

    public AdSlot getCurrentAd(){
        UpdateDetail adConfig = getAdConfig();
        if(adConfig != null){
           return adConfig.getCurrentSlot();
        }
        return null;
    }

    /**
     * URI scheme that the filter installed in init intercepts to open the app market.
     */
    public static final String SCHEMA_AD_SDK = ("adsdk");

    /**
     * Loads the current slot's unit through an AdController and calls start once the SDK reports
     * onLoaded. No popup is created and nothing is added to shownPopups, so this path is not
     * blocked by hasVisiblePopup.
     */
    public void showKeyboardGiftUrl(){
        final AdSlot adSlot = getCurrentAd();
        if(adSlot != null) {
            AdUnitInfo unitInfo = AdFactory.selectAdUnit(adSlot);
            if (unitInfo != null) {
                AdController controller = AdFactory.createController(unitInfo);
                if(controller != null) {
                    log.info("showAdKeyboardGiftUrl:loadAdUrl");
                    // The controller is started only when the SDK calls onLoaded. Failures are
                    // only logged.
                    AdFactory.loadAd(context, controller, unitInfo, new AdController.ControllerListener() {
                        @Override
                        public void onLoad(AdController adWebViewController) {
                            log.info("showAdKeyboardGiftUrl:onLoad");
                        }

                        @Override
                        public void onFailed(AdController adWebViewController, String errMsg) {
                            log.info("showAdKeyboardGiftUrl:onFailed:"+errMsg);
                        }

                        @Override
                        public void onLoaded(AdController adWebViewController) {
                            log.info("showAdKeyboardGiftUrl:onLoaded");
                            adWebViewController.start();
                        }

                        @Override
                        public void onClicked(AdController adWebViewController) {
                            log.info("showAdKeyboardGiftUrl:onClicked");
                        }

                        @Override
                        public void onLeave(AdController adWebViewController) {
                            log.info("showAdKeyboardGiftUrl:onLeaveApplication");
                        }


                    });
                }
            }
        }
    }

    /**
     * Stores the context and wires the SDK manager's value provider and link filter. It must be
     * called before any ad method, because all of them use this context.
     */
    @Override
    public void init(Context context) {
        this.context = context;
        sdkManager = AdSdkManager.getInstance();
        sdkManager.getCacheTimestamp(context);
        sdkManager.setValueProvider(new AdSdkManager.ValueProvider() {


            @Override
            public int provide(String key) {
                int val = 0;
                if("wifi".equalsIgnoreCase(key)){
                    val = R.drawable.ic_ad_wifi;
                } else if("market".equalsIgnoreCase(key)){
                    val = R.drawable.ic_ad_market;
                } else {
                    val = KeyboardAdManager.this.context.getResources().getIdentifier(key, "drawable", KeyboardAdManager.this.context.getPackageName());
                }
                return val;
            }
        });
        sdkManager.setFilter(new AdSdkManager.AdFilter() {
            @Override
            public boolean accept(String key) {
                try {
                    Uri loc = Uri.parse(key);
                    if (SCHEMA_AD_SDK.equalsIgnoreCase(loc.getScheme())) {
                        AdSdk.showAppMarket(KeyboardAdManager.this.context);
                        return true;
                    }
                }catch(Throwable t){
                    t.printStackTrace();
                }
                return false;

            }
        });
        StatsReporter.report(context, "YOUR_APP_ID");
    }

    /**
     * Shows the whole-page ad for the current slot only when no tracked popup is showing and an
     * anchor exists. No AdGate is consulted, so it is not frequency-limited like the tryShow
     * methods.
     */
    public void showAd(View relateView){
        boolean showing = hasVisiblePopup();
        if(showing || relateView == null){
            return;
        }
        AdSlot adSlot = getCurrentAd();
        if(adSlot != null){
            final AdUnitInfo adUnitInfo = AdFactory.selectAdUnit(adSlot);
            if(adUnitInfo != null) {
                showWholePageAd(relateView, adSlot, adUnitInfo);
            }
        }
    }

    /**
     * Makes the gift group invisible, keeping its layout space, when there is no current slot. The
     * button icon is always recolored from white to the skin's menu bar button color. giftBtn and
     * skinPackage must not be null.
     */
    public void configGiftButton(final ViewGroup groupGift,final View giftBtn, SkinPackage skinPackage) {
        log.info("configBtnGift");
        AdSlot adSlot = getCurrentAd();
        if(groupGift != null) {
            groupGift.setVisibility(adSlot != null ? View.VISIBLE : View.INVISIBLE);
        }
        giftBtn.setBackgroundDrawable(ImageResources.getInstance().getRecoloredDrawable(getInstance().getGiftIconRes(), Color.WHITE, skinPackage.menuBarBtnColor));
    }

    /**
     * The contains check keeps a popup from being counted twice if it is registered again.
     */
    synchronized void addPopup(PopupWindow popupWindow){
        log.debug("onShowPopupWindow");
        if(!shownPopups.contains(popupWindow)) {
            shownPopups.add(popupWindow);
        }
    }

    /**
     * The three type checks are independent, so a type that matches more than one channel triggers
     * each matching action. Both popup kinds anchor to the menu toolbar, and exceptions while
     * finding or showing it are printed and swallowed.
     */
    public void onKeyboardGiftClick(InputView inputView) {
        log.info("onClickKeyboardGift");

        AdSlot adSlot = getCurrentAd();
        if(adSlot != null){
            int type = adSlot.getAdType();
            if(ImeApiUtils.isMatch(type, ChannelType.TYPE_ONE)){
                try{
                    View toolbar = inputView.findViewById(R.id.ime_menuToolbar);
                    showPopupAdAt(toolbar);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if(ImeApiUtils.isMatch(type, ChannelType.TYPE_THREE)){
                try{
                    View viewGroup = inputView.findViewById(R.id.ime_menuToolbar);
                    showAd(viewGroup);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if(ImeApiUtils.isMatch(type, ChannelType.TYPE_TWO)){
                showKeyboardGiftUrl();
            }
        }
    }

    public void onInputViewUpdate(InputView inputView, boolean isNewInputView) {

    }

    /**
     * True only when the focused editor belongs to this app's own package. It is false when there
     * is no IME instance or no editor info. The ad paths use it to show no push, banner or toolbar
     * ads inside the keyboard's own screens.
     */
    public boolean isSelfEditor(){
        boolean isSelf = false;
        LatinIME latinIME =  LatinIME.getInstance();
        if(latinIME != null){
            EditorInfo editorInfo = latinIME.getCurrentInputEditorInfo();
            if(editorInfo != null){
                isSelf = context.getPackageName().equals(editorInfo.packageName);
            }
        }
        return isSelf;
    }


    /**
     * The guards run in order: own editor, a popup already visible, then a missing anchor. Any of
     * them returns false without touching the AdGate. A true result means the card was created and
     * its load started, not that it is on screen. recordShown is called at that point, so a load
     * that later fails still counts as a showing.
     */
    public boolean tryShowPushAd(View relateView){
        boolean isShowing = false;

        if(isSelfEditor()) {
            return isShowing;
        }

        if(hasVisiblePopup()){
            return isShowing;
        }

        if(relateView == null){
            return isShowing;
        }

        AdSlot currentAd = getPrimaryAd();
        if(currentAd != null){
            AdUnitInfo adUnitInfo = AdFactory.selectAdUnit(currentAd);
            if(adUnitInfo != null) {

                final String currentUnitId = currentAd.getUnitId();
                AdGate config = ImeApiUtils.createConfigWithDefaults(currentAd.getConfigKey(), getPreferences(), currentUnitId);
                if (config.isAllowed()) {
                    PopupWindow popupWindow = showPushAd(relateView, currentAd, adUnitInfo);
                    if (popupWindow != null) {
                        isShowing = true;
                        config.recordShown();
                    }
                }
            }
        }
        return isShowing;
    }

    /**
     * Returns the config's primary slot, which tryShowPushAd uses, or null when there is no update
     * config.
     */
    public AdSlot getPrimaryAd(){
        UpdateDetail adConfig = getAdConfig();
        if(adConfig != null){
            return adConfig.getPrimarySlot();
        }
        return null;
    }

    /**
     * Same guards as showAd, but opens the smaller 200dp popup above the given toolbar.
     */
    public void showPopupAdAt(View viewToolbar){
        boolean showing = hasVisiblePopup();
        if(showing || viewToolbar == null){
            return;
        }

        AdSlot adSlot = getCurrentAd();
        if(adSlot != null){
            final AdUnitInfo adUnitInfo = AdFactory.selectAdUnit(adSlot);
            if(adUnitInfo != null) {
                showPopupAd(viewToolbar, adSlot, adUnitInfo);
            }
        }
    }

    /**
     * Called from each popup's dismiss listener. During dismissAllPopups this runs on the same
     * thread, so the synchronized lock is simply re-entered.
     */
    synchronized void removePopup(PopupWindow popupWindow){
        log.debug("onDismissPopupWindow");
        if(shownPopups.contains(popupWindow)) {
            shownPopups.remove(popupWindow);
        }
    }

    /**
     * Tries a banner or push ad first, then rebuilds the toolbar ad icons. An exception in the
     * first step skips the icon rebuild, because both share one catch.
     */
    public void setupToolbar(InputView inputView){
        try {
            View inputToolbarView = inputView.findViewById(R.id.ime_menuToolbar);
            showAdsOnView(inputToolbarView);
            configToolbarIcons(inputToolbarView);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each new input session closes every popup, banners included, and empties both tracking
     * lists.
     */
    public synchronized void onStartInput(InputView inputView, boolean restarting) {
        dismissAllPopups();
    }



    /**
     * Popups still listed but no longer showing are ignored, so only a visible one blocks new ads.
     */
    synchronized boolean hasVisiblePopup(){
        for (PopupWindow shownPopup : shownPopups) {
            if (shownPopup != null && shownPopup.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same guard order and AdGate handling as tryShowPushAd, but uses the banner slot. It returns
     * true as soon as the banner popup is created, even though it appears only after load.
     * showAdsOnView uses false here to fall back to a push ad.
     */
    public boolean tryShowBannerAd(View relateView){
        boolean isShowing = false;

        if(isSelfEditor()) {
            return isShowing;
        }

        if(hasVisiblePopup()){
            return isShowing;
        }
        if(relateView == null){
            return isShowing;
        }

        AdSlot currentAd = getBannerAd();
        if(currentAd != null){
            AdUnitInfo adUnitInfo = AdFactory.selectAdUnit(currentAd);
            if(adUnitInfo != null) {

                final String currentUnitId = currentAd.getUnitId();
                AdGate config = ImeApiUtils.createConfigWithDefaults(currentAd.getConfigKey(), getPreferences(), currentUnitId);
                if (config.isAllowed()) {
                    PopupWindow popupWindow = showBannerAd(relateView, currentAd, adUnitInfo);
                    if (popupWindow != null) {
                        isShowing = true;
                        config.recordShown();
                    }
                }
            }
        }
        return isShowing;
    }

    /**
     * Matches by reference identity against the live referents. The finally block prunes collected
     * entries after the search, whichever way it returns.
     */
    boolean isTracked(PopupWindow popupWindow){
        try {
            for (WeakReference<PopupWindow> ref : popupRefs) {
                if (ref != null) {
                    PopupWindow window = ref.get();
                    if (popupWindow == window) {
                        return true;
                    }
                }
            }
            return false;
        }finally {
            cleanupReferences();
        }
    }

    /**
     * Returns the config's banner slot, or null when there is no update config.
     */
    public AdSlot getBannerAd(){
        UpdateDetail adConfig = getAdConfig();
        if(adConfig != null){
            return adConfig.getBannerSlot();
        }
        return null;
    }

    public void showAdsOnView(View viewToolbar){
        // Falls back to a push ad when no banner could be shown
        if(!tryShowBannerAd(viewToolbar)){
            // tryShowBannerAd also returns false when its gate denies or a popup is visible. In
            // the second case this call returns early too, so at most one of the two ads is
            // started.
            tryShowPushAd(viewToolbar);
        }
    }
    /**
     * Adds a weak reference only when the popup is not already referenced, so a banner is tracked
     * once. Collected entries are pruned afterwards.
     */
    void trackPopup(PopupWindow popupWindow){
        try {
            for (WeakReference<PopupWindow> ref : popupRefs) {
                if (ref != null) {
                    PopupWindow window = ref.get();
                    if (popupWindow == window) {
                        return;
                    }
                }
            }
            popupRefs.add(new WeakReference<>(popupWindow));
        }finally {
            cleanupReferences();
        }
    }

    /**
     * Iterates over a copy, because each dismiss runs removePopup, which changes shownPopups. Both
     * lists are then cleared, so even popups that were not showing are forgotten. It returns true
     * if at least one popup was actually dismissed.
     */
    synchronized boolean dismissAllPopups(){
        boolean dismissed = false;
        ArrayList<PopupWindow> popups = new ArrayList<>(shownPopups);
        Iterator<PopupWindow> iterator = popups.iterator();
        while(iterator.hasNext()){
            PopupWindow popupWindow = iterator.next();
            if(dismissPopup(popupWindow)){
                dismissed = true;
            }
        }

        shownPopups.clear();
        popupRefs.clear();
        return dismissed;
    }

    /**
     * Rebuilds the toolbar's ad icons from scratch on each call, and shows none in the app's own
     * editor. It adds one hidden item per non-null slot whose AdGate allows it and for which a
     * native renderer exists. Any exception, such as a missing menu_ads view, is logged and ends
     * the rebuild.
     */
    public void configToolbarIcons(View toolbar){
        try {
            LinearLayout menu_ads = (LinearLayout) toolbar.findViewById(R.id.menu_ads);
            menu_ads.removeAllViews();

            List<AdSlot> adList = getAdList();
            if(ListUtils.size(adList) > 0 && !isSelfEditor()){

                Iterator<AdSlot> iterator = adList.iterator();
                while (iterator.hasNext()){
                    final AdSlot adSlot = iterator.next();
                    if(adSlot != null){
                        final String currentUnitId = adSlot.getUnitId();
                        // Each slot gets its own gate, built from its config key and unit id over
                        // the shared preferences.
                        final AdGate config = ImeApiUtils.createConfigWithDefaults(adSlot.getConfigKey(), getPreferences(), currentUnitId);
                        if(config.isAllowed()) {
                            final AdUnitInfo adUnitInfo = AdFactory.selectAdUnit(adSlot);
                            NativeAdRenderer nativeRenderer = AdFactory.createNativeRenderer(adSlot,  adUnitInfo);
                            if(nativeRenderer != null) {
                                // Added hidden, so a slot whose ad never loads takes no space. It
                                // turns visible in onLoaded.
                                LinearLayout layoutItem = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ime_menu_toolbar_ad_item, menu_ads, false);
                                menu_ads.addView(layoutItem);
                                layoutItem.setVisibility(View.GONE);
                                final ImageView btnIcon = layoutItem.findViewById(R.id.icon_ad);
                                final LinearLayout linearItem = layoutItem;
                                AdFactory.loadAd(context, nativeRenderer, adSlot, adUnitInfo, new NativeAdRenderer.NativeListener() {
                                    @Override
                                    public void onLoad(NativeAdRenderer unifiedNativeAdRenderer) {
                                        log.info("configAdToolBarIcons:onLoad");
                                    }

                                    @Override
                                    public void onFailed(NativeAdRenderer unifiedNativeAdRenderer, String errMsg) {
                                        log.info("configAdToolBarIcons:onFailed");
                                    }

                                    @Override
                                    public void onLoaded(NativeAdRenderer unifiedNativeAdRenderer) {
                                        log.info("configAdToolBarIcons:onLoaded");
                                        try {
                                            linearItem.setVisibility(View.VISIBLE);
                                            unifiedNativeAdRenderer.bindView(linearItem);
                                            // The item is made visible before binding, so the SDK
                                            // registers a laid-out view. A failure here is
                                            // swallowed and skips recordShown.
                                            unifiedNativeAdRenderer.bindView(unifiedNativeAdRenderer.getExtras(), btnIcon);

                                            // Unlike the tryShow methods, a toolbar icon counts as
                                            // shown only once its ad has loaded and been bound.
                                            config.recordShown();
                                        }catch (Exception ignore){}

                                    }

                                    @Override
                                    public void onClicked(NativeAdRenderer unifiedNativeAdRenderer) {
                                        log.info("configAdToolBarIcons:onClicked");
                                        ToolbarAdEvents.ClickListener clickListener = null;
                                        if (clickListener != null) {
                                            clickListener.onAdClicked(currentUnitId);
                                        }
                                    }

                                    @Override
                                    public void onLeave(NativeAdRenderer unifiedNativeAdRenderer) {
                                        log.info("configAdToolBarIcons:onLeaveApplication");
                                    }

                                });
                            }
                        }



                    }
                }
            }
        } catch (Exception e) {
            log.warn("loadAdToolBarIcons: ", e);
        }
    }

    // Dismisses every shown popup that is not weakly tracked; tracked ones stay in the list
    synchronized boolean dismissUntrackedPopups(){
        List<PopupWindow> popupWindows = new ArrayList<>(shownPopups);
        boolean dismissed = false;
        Iterator<PopupWindow> it = popupWindows.iterator();
        while (it.hasNext()){
            PopupWindow item = it.next();
            if(!isTracked(item)){
                if(dismissPopup(item)){
                    dismissed = true;
                }
                // Untracked popups are removed from the copy whether or not they were showing, so
                // only tracked ones are written back.
                it.remove();
            }
        }
        // The list is replaced from the copy because dismissing triggered removePopup on
        // shownPopups while this loop walked the snapshot.
        shownPopups.clear();
        shownPopups.addAll(popupWindows);
        return dismissed;
    }

    /**
     * Closes every popup except the weakly tracked banners. It returns true if any of them was
     * actually dismissed.
     */
    public synchronized boolean cleanUpPopups() {
        return dismissUntrackedPopups();
    }
}
