/*
 * Shows the source image from the IMG_PATH extra applied to every custom sticker package, with one
 * ViewPager page per package holding a grid of animated emotions and a bottom nav kept on the same
 * index. reloadStickers builds the package list, and loadStickers runs a StickerLoadTask on a
 * BackgroundExecutor that decodes the image and fills emotionsByStickerId; onLoadFinished then
 * installs the bitmaps, a new pager adapter and the nav tabs. Tapping an emotion opens a
 * ShareAlertDialog, whose buttons start a SaveTask that composes the emotion into a file, cached
 * in fileCache by sticker id and emotion index, then converts it and hands the path to a share
 * handler. Download and removal broadcasts trigger a fresh reload.
 */
package com.rendalia.ime.latin.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.view.BottomNavView;
import com.rendalia.ui.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.AnimationPackage;
import unnamed.BackgroundExecutor;
import unnamed.BackgroundTask;
import unnamed.CustomEmotionPackageRecord;
import unnamed.CustomProgressDialog;
import unnamed.DownloadableItem;
import unnamed.ExpressionManager;
import unnamed.GuideManager;
import unnamed.AppUtils;
import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;
import unnamed.ShareAlertDialog;
import unnamed.ShareManager;
import unnamed.StatsTracker;
import unnamed.StringUtils;

public class StickerMakeResultActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, BottomNavView.OnNavClickListener {

    private static final Logger LOG = LoggerFactory.getLogger("StickerMakeResultActivity");
    /**
     * Intent extra key read once in onCreate; its value is the single source image every load task
     * decodes.
     */
    public static final String IMG_PATH = "img_path";
    /**
     * SaveTask only compares these for equality: TYPE_VDO yields an mp4 path, TYPE_PIC a gif path,
     * and TYPE_SAVE only composes and caches.
     */
    private static final int TYPE_VDO = 1;
    private static final int TYPE_PIC = 2;
    private static final int TYPE_SAVE = 4;
    private String imagePath;
    private BackgroundExecutor asyncLoader;
    private StickerPagerAdapter pagerAdapter;
    private BottomNavView bottomNav;
    private ViewPager stickerPager;
    private View loadingView;
    private ImageView loadingAnim;
    private View backToMakeView;
    private View backToHomeView;
    private View goStoreView;
    private List<CustomEmotionPackageRecord> stickers = new ArrayList<>();
    /**
     * Registered in onCreate and unregistered in onDestroy. A download reload selects the
     * downloaded id so the pager opens on it, while a removal reload passes null and lands on page
     * 0; an action matching neither check does nothing.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (ExpressionManager.ACTION_CUSTOM_EMOTION_DOWNLOAD_SUCCESS.equals(action)) {
                reloadStickers(DownloadableItem.getIdExtra(intent));
            }
            if (ExpressionManager.ACTION_CUSTOM_EMOTION_REMOVED.equals(action)) {
                reloadStickers(null);
            }
        }
    };
    /**
     * Builds a fresh stickers list: available server packages first, then local
     * ones. Pager pages, bottom tabs and currentPage all index into this order. Each reload uses a
     * new list object, so a running load task and the current adapter keep their own list.
     */
    private void reloadStickers(String selectedId) {
        stickers = new ArrayList<>();
        final List<CustomEmotionPackageRecord> localStickers =
                ExpressionManager.getInstance().getLocalCustomPkgs();
        final List<CustomEmotionPackageRecord> serverStickers =
                DownloadableItem.getAvailable(ExpressionManager.getInstance().getCustomPkgs());
        stickers.addAll(serverStickers);
        stickers.addAll(localStickers);
        loadStickers(stickers, selectedId);
    }

    /**
     * Built once in initManagers and used only by the share callbacks in
     * StickerPagerAdapter.onItemClick.
     */
    private ShareManager.FacebookVideoShare vdoHandler;
    private ShareManager.TextShare saveHandler;
    private ShareManager.ImageShare picHandler;
    private ShareManager stickerManager;
    /**
     * Shown by SaveTask.onPreExecute and dismissed by the share callbacks, by onSaveFinished on a
     * null result, or by onActivityResult.
     */
    private CustomProgressDialog progressDialog;
    /**
     * Holds only the most recently started save, so the dialog's cancel listener can reach only
     * that one.
     */
    private SaveTask saveTask;

    private void initViews() {
        loadingView = findViewById(R.id.loading_view);
        loadingAnim = (ImageView) findViewById(R.id.loading_anim);
        backToMakeView = findViewById(R.id.back_to_make);
        backToHomeView = findViewById(R.id.back_to_home);
        goStoreView = findViewById(R.id.go_store);

        stickerPager = (ViewPager) findViewById(R.id.sticker_container);
        // Pages beyond one on each side are destroyed, and destroyItem then drops them from the
        // adapter's viewCache.
        stickerPager.setOffscreenPageLimit(1);
        bottomNav = (BottomNavView) findViewById(R.id.bottom_nav);

        progressDialog = new CustomProgressDialog(this);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        // Cancelling the dialog, for example with the back key, interrupts the running save; a
        // cancelled AsyncTask skips onPostExecute, so no share callback runs.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (saveTask != null && !saveTask.isCancelled()) {
                    saveTask.cancel(true);
                }
            }
        });
        backToMakeView.setOnClickListener(this);
        backToHomeView.setOnClickListener(this);
        goStoreView.setOnClickListener(this);
        stickerPager.addOnPageChangeListener(this);
        bottomNav.setOnNavClickListener(this);
    }

    private void initManagers() {
        stickerManager = ShareManager.getInstance();
        // The video share is tied to a ShareDialog for this activity; the CallbackManager it
        // returns later receives results in onActivityResult.
        vdoHandler = stickerManager.newVideoShare(new ShareDialog(this));
        saveHandler = stickerManager.newTextShare();
        picHandler = stickerManager.newImageShare();
    }

    /**
     * Decoded source image(s), replaced on the UI thread by onLoadFinished and null until the
     * first load finishes. Grid drawables, the dialog preview and new SaveTasks all read it.
     */
    private Bitmap[] bitmaps;
    private CallbackManager activityResultHandler;

    /**
     * Returns null when nothing was composed yet for this id and index, which is how SaveTask and
     * the download button decide whether to compose. For a new id it also creates an empty map as
     * a side effect.
     */
    public File getCachedFile(String id, int index) {
        return getFileMapFor(id).get(index);
    }

    public List<AnimationPackage> getEmotionsFor(String id) {
        // Null for an id no load has reached yet; EmotionAdapter then reports zero items.
        return emotionsByStickerId.get(id);
    }

    /**
     * Filled by StickerLoadTask on the background thread and read on the UI thread. Each reload
     * overwrites the entry for every package it loads, while entries for removed packages stay.
     */
    private Map<String, List<AnimationPackage>> emotionsByStickerId = new HashMap<String, List<AnimationPackage>>();

    // Composed files per sticker id, keyed by emotion index.
    private Map<String, Map<Integer, File>> fileCache = new HashMap<>();

    /**
     * Creates the per-id map lazily and stores it, so later cacheFile and getCachedFile calls for
     * the same id share one map.
     */
    public Map<Integer, File> getFileMapFor(String id) {
        Map<Integer, File> result = fileCache.get(id);
        if (result == null) {
            result = new HashMap<>();
            fileCache.put(id, result);
        }
        return result;
    }

    public void openStickerStore() {
        final Intent intent = new Intent(this, StickerStoreActivity.class);
        startActivity(intent);
    }

    @Override
    public void onNavClick(View v, int position) {
        // Tab position and page index match because the nav and the pager are both built from the
        // same stickers list; onPageSelected then updates currentPage.
        stickerPager.setCurrentItem(position);
    }

    public void cacheFile(String id, int index, File file) {
        getFileMapFor(id).put(index, file);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook video callback leaves the progress dialog showing, so it is closed here
        // once the share activity returns.
        progressDialog.dismiss();
        if (activityResultHandler != null) {
            // Forwards the result so the Facebook callback manager can complete the video share.
            activityResultHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_to_make:
                finish();
                break;
            case R.id.back_to_home:
                MainActivity.start(this);
                break;
            case R.id.go_store:
                openStickerStore();
                StatsTracker.featureEvents.logEmojiCustomStoreClick();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_make_result);
        setupActionBar(false);
        // May be null when the extra is missing; the load task then leaves the bitmap slot null.
        imagePath = getIntent().getStringExtra(IMG_PATH);

        // Views and the executor must exist before reloadStickers, because loadStickers touches
        // loadingView, loadingAnim and asyncLoader.
        initViews();
        initManagers();
        asyncLoader = new BackgroundExecutor();

        reloadStickers(null);
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ExpressionManager.ACTION_CUSTOM_EMOTION_DOWNLOAD_SUCCESS);
        filter.addAction(ExpressionManager.ACTION_CUSTOM_EMOTION_REMOVED);
        AppUtils.registerReceiver(this, receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.unregisterReceiver(this, receiver);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Index of the visible page. onItemClick uses it to find the sticker id, since a grid click
     * only carries the emotion's position within the grid.
     */
    private int currentPage;

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        bottomNav.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void loadStickers(List<CustomEmotionPackageRecord> stickers, String id) {
        // The cast requires loading_anim's background to be an AnimationDrawable; the view is
        // hidden again in onLoadFinished whatever the load's result.
        loadingView.setVisibility(View.VISIBLE);
        ((AnimationDrawable)loadingAnim.getBackground()).start();
        final StickerLoadTask task = new StickerLoadTask(id, stickers, imagePath);
        asyncLoader.execute(task);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Decodes the source image into a new bitmaps array, handed to the activity on the UI thread
     * when loading finishes, and loads each sticker's
     * emotion packages into emotionsByStickerId. selectedIndex stays 0 when no id is given or none
     * matches.
     */
    public class StickerLoadTask implements BackgroundTask {
        private List<CustomEmotionPackageRecord> stickers;
        private String[] imagePaths;
        private String selectedStickerId;
        private int selectedIndex;
        private Bitmap[] loadedBitmaps;

        public StickerLoadTask(String selectedStickerId, List<CustomEmotionPackageRecord> stickers, String... uris) {
            this.selectedStickerId = selectedStickerId;
            this.stickers = stickers;
            this.imagePaths = uris;
        }

        public Boolean loadInBackground() {
            // imagePath arrives through varargs, so imagePaths is a one-element array even when
            // the path itself is null.
            int length = this.imagePaths == null ? 0 : this.imagePaths.length;
            loadedBitmaps = new Bitmap[length];
            try {
                for (int i = 0; i < imagePaths.length; i++) {
                    // loadStickers always passes exactly one path. A null or empty path leaves
                    // loadedBitmaps[0] null instead of skipping the slot.
                    if (!StringUtils.isEmpty(imagePaths[i])) {
                        loadedBitmaps[i] = BitmapFactory.decodeFile(imagePaths[i]);
                    }
                }
                // index counts from 0 in list order, so selectedIndex equals the page index; if an
                // id occurs twice, the last match wins.
                int index = 0;
                for (CustomEmotionPackageRecord sticker : stickers) {
                    if (selectedStickerId != null && sticker.getId().equals(selectedStickerId)) {
                        selectedIndex = index;
                    }
                    index++;
                    final List<AnimationPackage> pkgList = new ArrayList<>();
                    // Packages come from the sticker's local directory, and preloadBitmaps runs
                    // here on the background thread before any grid is built.
                    for (AnimationPackage pkg : AnimationPackage.loadPackages(0, sticker.getId(),
                            new File(sticker.getLocalPath())).packages) {
                        pkgList.add(pkg);
                        pkg.preloadBitmaps();
                    }
                    emotionsByStickerId.put(sticker.getId(), pkgList);
                }
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onPostExecute(Object result) {
            onLoadFinished((Boolean) result);
        }

        public void onLoadFinished(Boolean result) {
            loadingView.setVisibility(View.GONE);
            // Running SaveTasks keep the array passed at their construction; only later saves and
            // newly drawn grid cells see this one.
            bitmaps = loadedBitmaps;
            // A new adapter per load holds this task's own list, so a later reload cannot change
            // the pages under it.
            pagerAdapter = new StickerPagerAdapter(StickerMakeResultActivity.this, stickers);
            stickerPager.setAdapter(pagerAdapter);

            bottomNav.setContainer(stickers);
            stickerPager.setCurrentItem(selectedIndex);
            // currentPage is set directly here rather than relying on an onPageSelected callback
            // after setCurrentItem.
            currentPage = selectedIndex;
            GuideManager.getInstance().scheduleGetMoreGuide(StickerMakeResultActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStickerStore();
                }
            });
        }

        @Override
        public Object doInBackground() {
            return loadInBackground();
        }
    }

    /**
     * Composes in the background, showing the progress dialog before and handing the path to the
     * SaveCallback after. Its own bitmaps field hides the activity's field, so composition uses
     * the array captured when the task was created.
     */
    public class SaveTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return saveSticker(params);
        }

        private int type = TYPE_VDO;
        private Bitmap[] bitmaps;
        private AnimationPackage emotion;
        private String stickerId;
        private int index;
        private SaveCallback callback;
        private boolean fileCreated;

        public SaveTask(AnimationPackage stickerEmotion, int shareType, String stickerId, int position,
                        SaveCallback callback, Bitmap... bitmaps) {
            this.emotion = stickerEmotion;
            this.callback = callback;
            this.bitmaps = bitmaps;
            this.type = shareType;
            this.stickerId = stickerId;
            this.index = position;
            // Provisional value; saveSticker overwrites it before any callback reads it.
            fileCreated = true;
        }

        /**
         * Reuses the file composed earlier for this sticker id and emotion index; otherwise
         * composes it from the shared bitmaps and caches it. fileCreated is true only when
         * composition happened now, so callbacks show the "saved" toast once per emotion. TYPE_VDO
         * returns an mp4 path and TYPE_PIC a gif path. TYPE_SAVE returns "", and "" still reaches
         * the callback; an NPE during conversion returns null.
         */
        protected String saveSticker(Void... param) {
            File file = getCachedFile(stickerId, index);
            if (file == null) {
                file = ExpressionManager.getInstance().composeFromBitmaps(emotion, bitmaps);
                cacheFile(stickerId, index, file);
                fileCreated = true;
            } else {
                fileCreated = false;
            }
            try {
                switch (type) {
                    case TYPE_VDO:
                        File video = ExpressionManager.getInstance().toMp4File(file, null);
                        return video.getAbsolutePath();
                    case TYPE_PIC:
                        File gif = ExpressionManager.getInstance().toGifFile(file, null);
                        return gif.getAbsolutePath();
                }
            } catch (NullPointerException e) {
                LOG.error("File can not create : " + e.getMessage());
                return null;
            }
            return "";
        }

        protected void onSaveFinished(String result) {
            super.onPostExecute(result);
            // On null no callback runs and only the progress dialog closes, so the share dialog
            // stays open with its buttons unchanged.
            if (result != null) {
                callback.onResult(result, fileCreated);
            } else {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            onSaveFinished(s);
        }
    }

    public interface SaveCallback {
        void onResult(String result, boolean fileCreated);
    }

    /**
     * Builds a new GridView page for each sticker group on every instantiateItem, with grid clicks
     * routed back to onItemClick.
     */
    class StickerPagerAdapter extends PagerAdapter implements AdapterView.OnItemClickListener {

        public StickerPagerAdapter(Context context, List<CustomEmotionPackageRecord> stickerGroups) {
            this.context = context;
            this.stickerGroups = stickerGroups;
        }

        private Context context;
        private List<CustomEmotionPackageRecord> stickerGroups;
        /**
         * Position-to-view map; instantiateItem replaces the entry for each new page and
         * destroyItem removes it.
         */
        private final SparseArray<View> viewCache = new SparseArray<View>();

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = viewCache.get(position);
            if (view != null) {
                viewCache.remove(position);
            }
            if (object instanceof View) {
                container.removeView((View) object);
            } else {
                LOG.warn("Warning!!! Emoji palette may be leaking. " + object);
            }
        }

        public CustomEmotionPackageRecord getStickerGroup(int position) {
            // Positions past the end yield null; instantiateItem then adds no view and returns
            // whatever viewCache held, possibly null.
            return position >= stickerGroups.size() ? null : stickerGroups.get(position);
        }

        @Override
        public int getCount() {
            return stickerGroups == null ? 0 : stickerGroups.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View result = viewCache.get(position);
            final CustomEmotionPackageRecord stickerGroup = getStickerGroup(position);
            if (stickerGroup != null) {
                if(result != null) {
                    viewCache.remove(position);
                }
                // Inflated with no parent, so the layout's root must itself be a GridView for this
                // cast.
                final GridView gridView = (GridView) LayoutInflater.from(context).inflate(R.layout.layout_custom_emotion_container, null);
                gridView.setAdapter(new EmotionAdapter(context, stickerGroup.getId()));
                gridView.setOnItemClickListener(this);
                result = gridView;
                viewCache.put(position, gridView);
                container.addView(gridView);
            }
            return result;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so identity is the correct match.
            return view == o;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            StatsTracker.featureEvents.logEmojiCustomResultItemClick();
            // position is the emotion index inside the grid, the same key SaveTask uses in
            // fileCache for this sticker id.
            final String stickerId = getStickerGroup(currentPage).getId();
            final File cached = getCachedFile(stickerId, position);
            final AnimationPackage emotion = getEmotionsFor(stickerId).get(position);
            final ShareAlertDialog dialog = new ShareAlertDialog(context);
            // Download is enabled only while no file exists for this emotion; each share callback
            // disables it once a file has been composed or reused.
            dialog.setPositiveEnabled(cached == null);
            dialog.setContentGif(emotion.toAnimationDrawable(bitmaps));
            dialog.setFacebookListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Facebook shares the mp4; this callback leaves the progress dialog open, and
                    // onActivityResult closes it.
                    saveTask = new SaveTask(emotion, TYPE_VDO, stickerId, position, new SaveCallback() {
                        @Override
                        public void onResult(String result, boolean fileCreated) {
                            if (fileCreated) {
                                Toast.makeText(StickerMakeResultActivity.this, R.string.custom_saved, Toast.LENGTH_SHORT).show();
                            }
                            dialog.setPositiveEnabled(false);
                            activityResultHandler = vdoHandler.shareVideo(StickerMakeResultActivity.this, result);
                        }
                    }, bitmaps);
                    saveTask.execute();
                    StatsTracker.featureEvents.logEmojiCustomResultShareFacebook();
                }
            });
            dialog.setWhatsappListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // WhatsApp also composes an mp4, whose path goes out through the text share
                    // handler.
                    saveTask = new SaveTask(emotion, TYPE_VDO, stickerId, position, new SaveCallback() {
                        @Override
                        public void onResult(String result, boolean fileCreated) {
                            progressDialog.dismiss();
                            if (fileCreated) {
                                Toast.makeText(StickerMakeResultActivity.this, R.string.custom_saved, Toast.LENGTH_SHORT).show();
                            }
                            dialog.setPositiveEnabled(false);
                            saveHandler.shareText(result);
                        }
                    }, bitmaps);
                    saveTask.execute();
                    StatsTracker.featureEvents.logEmojiCustomResultShareWhatsapp();
                }
            });
            dialog.setFacebookMsgListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Messenger gets a gif rather than an mp4.
                    saveTask = new SaveTask(emotion, TYPE_PIC, stickerId, position, new SaveCallback() {
                        @Override
                        public void onResult(String result, boolean fileCreated) {
                            progressDialog.dismiss();
                            if (fileCreated) {
                                Toast.makeText(StickerMakeResultActivity.this, R.string.custom_saved, Toast.LENGTH_SHORT).show();
                            }
                            dialog.setPositiveEnabled(false);
                            picHandler.shareImage(StickerMakeResultActivity.this, result);
                        }
                    }, bitmaps);
                    saveTask.execute();
                    StatsTracker.featureEvents.logEmojiCustomResultShareMessenger();
                }
            });
            dialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only composes and caches; the empty result is ignored and the success toast
                    // shows even when an existing file was reused.
                    saveTask = new SaveTask(emotion, TYPE_SAVE, stickerId, position, new SaveCallback() {
                        @Override
                        public void onResult(String result, boolean fileCreated) {
                            progressDialog.dismiss();
                            Toast.makeText(StickerMakeResultActivity.this, R.string.lbl_download_success, Toast.LENGTH_SHORT).show();
                            dialog.setPositiveEnabled(false);
                        }
                    }, bitmaps);
                    saveTask.execute();
                    StatsTracker.featureEvents.logEmojiCustomResultDownload();
                }
            });
            dialog.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

   class EmotionAdapter extends BaseAdapter {

       public EmotionAdapter(Context context, String stickerId) {
           this.context = context;
           // The list is captured once, so a reload that replaces the map entry does not change an
           // adapter already built.
           emotions = getEmotionsFor(stickerId);
       }

       private List<AnimationPackage> emotions;

       private Context context;

       public AnimationPackage getEmotion(int position) {
           return emotions.get(position);
       }

       @Override
       public int getCount() {
           return emotions == null ? 0 : emotions.size();
       }

       @Override
       public Object getItem(int position) {
           return getEmotion(position);
       }

       @Override
       public long getItemId(int position) {
           return position;
       }

       @Override
       public View getView(int position, View convertView, ViewGroup parent) {
           final ViewHolder holder;
           if (convertView == null) {
               holder = new ViewHolder();
               convertView = LayoutInflater.from(context).inflate(R.layout.layout_custom_emotion_adapter, null);
               holder.imageView = (ImageView) convertView.findViewById(R.id.custom_emotion);
               convertView.setTag(holder);
           } else {
               holder = (ViewHolder) convertView.getTag();
           }
           AnimationPackage emotion = getEmotion(position);
           // A null emotion hides the cell; for any non-null emotion the block below makes it
           // visible again anyway.
           if (emotion != null && holder.imageView.getTag() != null && emotion.equals(holder.imageView.getTag())) {
               holder.imageView.setVisibility(View.VISIBLE);
           } else {
               holder.imageView.setVisibility(View.GONE);
           }
           if (emotion != null) {
               // A new drawable is built from the activity's current bitmaps on each call;
               // stopping before start makes start take effect even if the drawable already
               // reports running.
               final AnimationDrawable emotionDrawable = emotion.toAnimationDrawable(bitmaps);
               holder.imageView.setVisibility(View.VISIBLE);
               holder.imageView.setImageDrawable(emotionDrawable);
               holder.imageView.setTag(emotion);
               emotionDrawable.stop();
               emotionDrawable.start();
           }
           return convertView;
       }

       class ViewHolder {
           public ImageView imageView;
       }
   }
}
