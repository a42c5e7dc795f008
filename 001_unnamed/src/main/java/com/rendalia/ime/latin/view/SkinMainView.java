/*
 * Presents the available keyboard skins as a cover-flow of live keyboard previews inside the input
 * method and applies the skin the user taps. setUp stores the LatinIME and callback and posts
 * MSG_INIT_UI; SkinHandler then calls setupPreview, which configures the gallery, builds
 * SkinGalleryAdapter and fills it through loadSkins. A skin-download broadcast posts
 * MSG_UPDATE_UI, which reloads the list through refreshSkins, and a skin-changed broadcast
 * repaints the background. Both setup paths do nothing unless the view is shown and attached, and
 * the receivers and pending messages follow the attach and detach callbacks.
 */
package com.rendalia.ime.latin.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.keyboard.MainKeyboardView;
import com.rendalia.ime.latin.InputView;
import com.rendalia.ime.latin.LatinIME;
import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.activity.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ImageResources;
import unnamed.ScreenUtils;
import unnamed.ShareCallback;
import unnamed.SkinManager;
import unnamed.SkinPackage;
import unnamed.SkinPackageRecord;
import unnamed.CoverFlowAdapter;
import unnamed.KeyboardPreview;
import unnamed.StatsTracker;
import unnamed.AppUtils;
import unnamed.StringUtils;
import unnamed.WeakHandler;

public class SkinMainView extends RelativeLayout {
    private static final int MSG_UPDATE_UI = 1;
    private static final int MSG_INIT_UI = 2;
    /**
     * Messages reach SkinHandler, which fetches this view through getOwner and drops the message
     * when that is null or the view is GONE.
     */
    private SkinHandler handler = new SkinHandler(this);

    private static final String TAG = SkinMainView.class.getSimpleName();

    private LatinIME latinIme;
    private List<SkinPackage> skins;
    private SkinGalleryAdapter skinAdapter;
    /**
     * Position last reported by the gallery's selection listener. A tap applies a skin only when
     * it lands on this position, and setupPreview passes it to setSelection so a rebuilt gallery
     * reopens on the same item.
     */
    private int selectedIndex;
    private ShareCallback keyboardListener;

    /**
     * Registered in onAttachedToWindow with the filter from SkinManager.addSkinChangedAction; it
     * repaints the panel background from the current skin, but only while the view is shown and
     * attached.
     */
    final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isShown() && !detached) {
                applyTheme(SkinManager.getInstance().getCurrentSkin());
            }
        }
    };

    private BroadcastReceiver skinDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(SkinManager.ACTION_SKIN_DOWNLOAD_SUCCESS)) {
                // Any queued update is dropped before a new one is sent, so several download
                // broadcasts that arrive before the handler runs cause a single reload.
                if (handler.hasMessages(MSG_UPDATE_UI)) {
                    handler.removeMessages(MSG_UPDATE_UI);
                }
                handler.sendEmptyMessage(MSG_UPDATE_UI);
            }
        }
    };
    /**
     * Starts true, so setupPreview and refreshSkins return early until onAttachedToWindow clears
     * it; onDetachedFromWindow sets it again.
     */
    private boolean detached = true;
    private int orientation;
    private Context context;

    public SkinMainView(Context context) {
        this(context, null);
    }

    public SkinMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        orientation = this.getContext().getResources().getConfiguration().orientation;
        this.context = this.getContext();
    }

    /**
     * Rebuilds the shared list in place. Pure skins come first, then the selected custom skins in
     * reverse order, minus any already present by equals, then one package per downloaded record,
     * appended without a duplicate check. For example, pure [A, B] and custom [C, A] reverse to
     * [A, C]; A is skipped, which gives [A, B, C] before the records.
     */
    private void loadSkins() {
        if (skins != null) {
            skins.clear();
        } else {
            skins = new ArrayList<SkinPackage>();
        }
        skins.addAll(SkinManager.getInstance().getPureSkins());
        List<SkinPackage> downloadedSkins = new ArrayList<SkinPackage>(SkinManager.getInstance().getSelectedCustomSkins());
        Collections.reverse(downloadedSkins);
        if (downloadedSkins != null) {
            for (SkinPackage skin : downloadedSkins) {
                if (!skins.contains(skin)) {
                    skins.add(skin);
                }
            }
        }
        List<SkinPackageRecord> skinResourses = SkinManager.getInstance().getSkinResources();
        for (int i = 0; i < skinResourses.size(); i++) {
            SkinPackageRecord skinPackageRecord = skinResourses.get(i);
            if (skinPackageRecord.isDownloaded()) {
                SkinPackage skinPackage = SkinPackage.load(2,
                        StringUtils.valueOf((Object) skinPackageRecord.getId()), new File(skinPackageRecord.getLocalPath()));
                skins.add(skinPackage);
            }

        }
    }


    private void setupPreview(View view) {
        // An MSG_INIT_UI handled while the view is hidden or detached builds nothing; only a later
        // setUp posts another one.
        if (!isShown() || detached) {
            return;
        }
        FancyCoverFlow skinGallery = (FancyCoverFlow) view.findViewById(R.id.ime_skin_pre_view_flow);
        TextView moreSkin = (TextView) view.findViewById(R.id.ime_pre_more_skin);
        LinearLayout moreSkinLy = (LinearLayout) view.findViewById(R.id.ime_more_skin_ly);
        skinGallery.setReflectionEnabled(false);
        skinGallery.setReflectionRatio(0.30f);
        skinGallery.setReflectionGap(0);
        moreSkin.setTypeface(ImageResources.getInstance().getTypeface());
        moreSkin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsTracker.logKbSkinMore();
                openMoreSkins();
            }
        });
        Resources res = MainApp.getInstance().getResources();
        int screen_width = ScreenUtils.getScreenWidth(res);
        int screen_height = ScreenUtils.getScreenHeight(res);
        // Each item is 70% of the screen width and the spacing is minus 18% of it, so neighbours
        // overlap. On a 1080-pixel-wide screen, items are 756 wide with spacing -194.
        int widget_width = (int) (screen_width * 0.7F);
        skinGallery.setSpacing(-(int) (screen_width * 0.18F));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        skinGallery.setLayoutParams(params);
        RelativeLayout.LayoutParams lyParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lyParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lyParams.addRule(RelativeLayout.BELOW, R.id.ime_skin_pre_view_flow);
        moreSkinLy.setLayoutParams(lyParams);
        skinGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a tap on the currently selected position does anything; taps on other items
                // are ignored here.
                if (selectedIndex == position) {
                    SkinPackage selectedSkin = (SkinPackage) skinAdapter.getItem(position);
                    StatsTracker.logKbSkinSetting(selectedSkin.name);
                    // A different skin is made current and logged. With a callback present, code
                    // -16 is sent through it 200 ms later; otherwise the adapter is refreshed so
                    // the indicator moves. Tapping the already current skin sends -16 at once when
                    // a callback exists.
                    if (!selectedSkin.equals(SkinManager.getInstance().getCurrentSkin())) {
                        SkinManager.getInstance().setCurrentSkin(selectedSkin);
                        StatsTracker.featureEvents.logSkinChooseConfirm(selectedSkin != null ? selectedSkin.type : -1,
                                selectedSkin != null ? selectedSkin.id : "");
                        if (keyboardListener != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    keyboardListener.onCodeInput(-16, -1, -1, false);
                                }
                            }, 200);
                        } else {
                            skinAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (keyboardListener != null) {
                            keyboardListener.onCodeInput(-16, -1, -1, false);
                        }
                    }
                }

            }
        });
        skinGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The item height scales the width by the screen's height-to-width ratio, so each preview
        // keeps the screen's proportions: 1920 / 1080 * 756 gives 1344.
        skinAdapter = new SkinGalleryAdapter(latinIme, context, (int) (1.0F * screen_height / screen_width * widget_width), widget_width);
        loadSkins();
        // setSkins copies the list, so later rebuilds of skins reach the adapter only through
        // another setSkins call, as in refreshSkins.
        skinAdapter.setSkins(skins);
        skinGallery.setAdapter(skinAdapter);
        skinGallery.setSelection(selectedIndex);
        view.findViewById(R.id.ime_more_skin_ly).setVisibility(VISIBLE);
    }

    private void openMoreSkins() {
        MainActivity.start(MainApp.getInstance());
    }

    /**
     * Reload path for MSG_UPDATE_UI. It returns early until setupPreview has created the adapter.
     */
    private void refreshSkins() {
        if (!isShown() || detached || skinAdapter == null) {
            return;
        }
        loadSkins();
        skinAdapter.setSkins(skins);
        skinAdapter.notifyDataSetChanged();
    }

    /**
     * The gallery is built only after this call. Pending init messages are replaced, so repeated
     * calls made before the handler runs build it once.
     */
    public void setUp(LatinIME latinIME, ShareCallback keyboardShareCallback) {
        this.latinIme = latinIME;
        this.keyboardListener = keyboardShareCallback;
        if (handler.hasMessages(MSG_INIT_UI)) {
            handler.removeMessages(MSG_INIT_UI);
        }
        handler.sendEmptyMessage(MSG_INIT_UI);
    }

    public void applyTheme(SkinPackage skin) {
        setBackgroundColor(skin.keyboardPanelBkColor);
    }

    /**
     * Returns false here, so both receivers are registered. Attach and detach both consult it,
     * which keeps registration and unregistration paired if it is overridden.
     */
    public boolean shouldSkipReceivers() {
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        detached = false;
        super.onAttachedToWindow();
        final IntentFilter skinDownloadFilter = new IntentFilter();
        skinDownloadFilter.addAction(SkinManager.ACTION_SKIN_DOWNLOAD_SUCCESS);
        AppUtils.registerReceiver(getContext(), skinDownloadReceiver, skinDownloadFilter);
        if (!shouldSkipReceivers()) {
            AppUtils.registerReceiver(context, connectivityReceiver, SkinManager.addSkinChangedAction((IntentFilter) null));
        }
    }

    public void setFrozen(boolean isFrozen) {

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
        }
    }

    /**
     * Clears the adapter's views and shared preview, unregisters the receivers and removes pending
     * messages so the handler does not rebuild or reload a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        detached = true;
        if (skinAdapter != null) {
            skinAdapter.clearCache();
        }
        AppUtils.unregisterReceiver(getContext(), skinDownloadReceiver);
        handler.removeMessages(MSG_UPDATE_UI);
        handler.removeMessages(MSG_INIT_UI);
        if (!shouldSkipReceivers()) {
            AppUtils.unregisterReceiver(context, connectivityReceiver);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Supplies gallery items by reducing every position modulo the list size, so setSkins must
     * have supplied a non-empty list before the gallery asks for items. Each item is a FrameLayout
     * holding a keyboard preview plus a corner indicator that is shown only for the current skin.
     */
    static class SkinGalleryAdapter extends CoverFlowAdapter {

        private List<SkinPackage> skins;
        private KeyboardPreview skinView;
        private SparseArray<View> viewCache;
        private LatinIME latinIme;
        private final int itemHeight;
        private final int itemWidth;
        private FrameLayout.LayoutParams previewParams;
        private android.widget.FrameLayout.LayoutParams indicatorParams;
        private int defaultBgColor = Color.parseColor("#ffffff");
        private Context context;

        public SkinGalleryAdapter(LatinIME latinIme, Context context, int height, int width) {
            this.itemHeight = height;
            this.itemWidth = width;
            this.latinIme = latinIme;
            this.context = context;
            viewCache = new SparseArray<View>();
        }

        @Override
        public View getCoverFlowItem(int position, View convertView, ViewGroup parent) {
            // Looks up viewCache by list index; when no view is found, a new item is built and its
            // ViewHolder is stored as the tag.
            int order = position % skins.size();
            ViewHolder viewHolder = null;
            FrameLayout view = (FrameLayout) viewCache.get(order);
            SkinPackage currentSkin = SkinManager.getInstance().getCurrentSkin();
            SkinPackage skin = skins.get(order);
            if (view == null) {
                view = new FrameLayout(context);
                // The KeyboardPreview is created once per adapter, and again after clearCache,
                // sized to the item; it creates every item's keyboard view.
                if (skinView == null) {
                    skinView = new KeyboardPreview(latinIme);
                    skinView.setup(itemHeight, itemWidth);
                }
                viewHolder = new ViewHolder();
                InputView keyboardView = (InputView) skinView.createView();
                keyboardView.setLayoutParams(new Gallery.LayoutParams(itemWidth, itemHeight));
                skinView.showSkin(skin);
                viewHolder.keyboardView = skinView.getKeyboardView();
                viewHolder.keyboardView.applySkin(skin);
                view.setLayoutParams(new Gallery.LayoutParams(itemWidth, itemHeight));
                if (previewParams == null) {
                    previewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                }
                view.addView(keyboardView, previewParams);
                ImageView selectState = new ImageView(context);
                selectState.setId(255 + order);
                selectState.setBackgroundResource(R.drawable.theme_select);
                // The indicator side is 80% of a quarter of the item height, rounded, and the
                // indicator sits centred in a quarter-height square at the bottom right. With
                // height 1344, a quarter is 336, the side is 269 and both margins are (336 - 269)
                // >> 1 = 33.
                int stateWidth = (int) ((itemHeight >> 2) * 0.8F + 0.5F);
                selectState.setScaleType(ImageView.ScaleType.CENTER);
                if (indicatorParams == null) {
                    indicatorParams = new FrameLayout.LayoutParams(stateWidth, stateWidth);
                    indicatorParams.gravity = (Gravity.RIGHT | Gravity.BOTTOM);
                }
                int margin = ((itemHeight >> 2) - stateWidth) >> 1;
                indicatorParams.rightMargin = margin;
                indicatorParams.bottomMargin = margin;
                view.addView(selectState, indicatorParams);
                viewHolder.indicator = selectState;
                view.setTag(viewHolder);
            }
            // The indicator is visible only on the item whose skin equals the current skin. The
            // holder is used when a tag is set, and the id of 255 plus the index is used
            // otherwise.
            Object tag = view.getTag();
            if (tag != null) {
                viewHolder = (ViewHolder) tag;
                viewHolder.indicator.setVisibility(currentSkin.equals(skin) ? View.VISIBLE : View.GONE);
            } else {
                view.findViewById(255 + order).setVisibility(currentSkin.equals(skin) ? View.VISIBLE : View.GONE);
            }
            // Skins whose space-key colour is exactly white get the skin_preview_bg drawable as
            // background.
            if (skin.keyboardKeySpaceBkColor == defaultBgColor) {
                view.setBackgroundResource(R.drawable.skin_preview_bg);
            }
            return view;
        }

        public void clearCache() {
            if (viewCache != null) {
                viewCache.clear();
            }
            skinView = null;
        }

        /**
         * Copies into the adapter's own list, so clearing the caller's list afterwards leaves the
         * adapter unchanged.
         */
        public void setSkins(List<SkinPackage> skinPackages) {
            if (skins == null) {
                skins = new ArrayList<SkinPackage>();
            }
            skins.clear();
            skins.addAll(skinPackages);
        }

        public static class ViewHolder {
            public MainKeyboardView keyboardView;
            public ImageView indicator;
        }

        @Override
        public int getCount() {
            return skins.size();
        }

        @Override
        public Object getItem(int position) {

            return skins.get(position % skins.size());
        }

        @Override
        public long getItemId(int position) {
            return position % skins.size();
        }
    }

    /**
     * Routes MSG_UPDATE_UI to refreshSkins and MSG_INIT_UI to setupPreview, passing the view
     * itself as the root for its findViewById lookups.
     */
    public static final class SkinHandler extends WeakHandler<SkinMainView> {

        public SkinHandler(SkinMainView v) {
            super(v);
        }

        @Override
        public void handleMessage(Message msg) {
            SkinMainView skinMainView = getOwner();
            // Messages handled while the view is GONE are discarded, not deferred.
            if (skinMainView == null || skinMainView.getVisibility() == View.GONE) {
                return;
            }
            switch (msg.what) {
                case MSG_UPDATE_UI:
                    skinMainView.refreshSkins();
                    break;
                case MSG_INIT_UI:
                    skinMainView.setupPreview(skinMainView);
                    break;
            }
        }
    }
}
