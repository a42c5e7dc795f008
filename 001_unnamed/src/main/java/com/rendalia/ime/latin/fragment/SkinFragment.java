/*
 * Shows a skin picker as a RecyclerView in a two-column grid. Its first row spans both columns and
 * holds a header with one row of plain color skins, led by a cell that opens custom skin editing.
 * The rows after it are cards for recommended skins that can be downloaded. A receiver registered
 * in onCreate listens for SkinManager broadcasts: list-level events reload the lists, and download
 * events update the matching visible card in place. The views must be built in order: onCreateView
 * inflates the RecyclerView, onActivityCreated builds the header and layout manager, and
 * onResume's reload builds the recommended adapter. Both adapters keep position 0 for a non-skin
 * cell, so skin indexes are shifted by one.
 */
package com.rendalia.ime.latin.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.activity.CustomSkinActivity;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.AppUtils;
import unnamed.BroadcastUtils;
import unnamed.ColorPickerTracker;
import unnamed.ConfirmedClickListener;
import unnamed.DisplayUtils;
import unnamed.DownloadableItem;
import com.nostra13.universalimageloader.core.assist.FailReason;
import unnamed.FileSizeFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import unnamed.ItemClickAdapter;
import unnamed.DictionaryExtras;
import unnamed.SkinManager;
import unnamed.SkinPackage;
import unnamed.SkinPackageRecord;
import unnamed.StatsTracker;
import unnamed.StringUtils;

public class SkinFragment extends Fragment implements AdapterView.OnItemClickListener{

    private static final Logger LOGGER = LoggerFactory.getLogger("SkinFragment");

    /**
     * Duration in ms of each half of the bounce. The shrink half starts after SCALE_TIME + 50 =
     * 350 ms.
     */
    private static final int SCALE_TIME = 300;

    /**
     * Peak scale of the bounce (1 to 1.2 and back). computeGridSizes also divides the column width
     * by it.
     */
    private static final float SCALE_RATE = 1.2f;

    /**
     * Message code sent 600 ms after a color cell is tapped, so the lists reload once the new
     * current skin is set.
     */
    private static final int MSG_SHOW_PURE = 101;

    /**
     * Backs the recommended adapter. reloadSkins clears and refills this same list instance, so
     * the adapter built with it sees each refill.
     */
    private List<SkinPackageRecord> skinList;

    private GridView pureGrid;
    /**
     * Inflated header view holding the color grid. It is passed to the recommended adapter and
     * shown at its position 0.
     */
    private View pureContainer;

    /**
     * Pixel sizes derived from screen width by computeGridSizes. A zero column width means they
     * are not computed yet.
     */
    private int pureColumnWidth = 0;
    private int pureSpacing = 0;
    private int edgeSpacing = 0;
    /**
     * Root view of the fragment. It is kept across view teardown and returned again by
     * onCreateView.
     */
    private RecyclerView recyclerView;

    /**
     * Only read in getView, where zero triggers computeGridSizes.
     */
    private int scaledColumnWidth = 0;

    /**
     * The no-argument Handler is bound to the Looper of the thread that creates the fragment, so
     * handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_PURE:
                    // The reload passes false, so the existing recommended adapter is only
                    // notified, not re-set.
                    ColorPickerTracker.track();
                    reloadSkins(false);
                    break;
            }
        }
    };

    private PureSkinAdapter pureAdapter;
    private RecommendSkinAdapter skinAdapter;

    /**
     * Update, removed and changed events reload both lists. Download events only patch the visible
     * card whose holder matches the skin id in the intent.
     */
    private BroadcastReceiver skinReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(SkinManager.ACTION_SKIN_UPDATE)) {
                reloadSkins(false);
            }
            if (SkinManager.ACTION_SKIN_DOWNLOAD_START.equals(action)) {
                String id = DownloadableItem.getIdExtra(intent);
                showDownloadStarted(id);
            }
            if (SkinManager.ACTION_SKIN_DOWNLOAD_PROGRESS.equals(action)) {
                String id = DownloadableItem.getIdExtra(intent);
                long length = DownloadableItem.getLengthExtra(intent);
                long progress = DownloadableItem.getProgressExtra(intent);
                showDownloadProgress(id, length, progress);
            }
            if (SkinManager.ACTION_SKIN_DOWNLOAD_FAILED.equals(action)) {
                boolean cancelled = DownloadableItem.getCancelledExtra(intent);
                String msg = DownloadableItem.getMsgExtra(intent);
                String id = DownloadableItem.getIdExtra(intent);
                showDownloadFailed(id, cancelled, msg);
            }
            if (SkinManager.ACTION_SKIN_DOWNLOAD_SUCCESS.equals(action)) {
                String id = DownloadableItem.getIdExtra(intent);
                showDownloadSucceeded(id);
            }
            if (SkinManager.ACTION_SKIN_REMOVED.equals(action)) {
                reloadSkins(false);
            }
            if (SkinManager.ACTION_SKIN_CHANGED.equals(action)) {
                reloadSkins(false);
            }
        }

    };

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     * Arguments go through newInstance.
     */
    public SkinFragment() {
    }

    /**
     * Creates the fragment and stores args with setArguments, so they survive re-creation.
     */
    public static SkinFragment newInstance(Bundle args) {
        SkinFragment inst = new SkinFragment();
        inst.setArguments(args);
        return inst;
    }

    /**
     * Passes true so the recommended adapter is set on the RecyclerView again, which rebinds every
     * card.
     */
    private void refreshSkinsNow() {
        reloadSkins(true);
    }

    /**
     * Starts two animator sets at once. The grow set runs 0 to 300 ms with acceleration. The
     * shrink set waits 350 ms and then runs 300 ms with deceleration, so the target is back at
     * scale 1 at about 650 ms.
     */
    private void playBounceAnimation(View target) {
        // scale to larger
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(target, "ScaleX", 1f,
                SCALE_RATE).setDuration(SCALE_TIME);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(target, "ScaleY", 1f,
                SCALE_RATE).setDuration(SCALE_TIME);
        animatorSet.playTogether(scaleOutX, scaleOutY);
        animatorSet.setInterpolator(new AccelerateInterpolator(1.5f));
        animatorSet.start();

        AnimatorSet animatorSetInvert = new AnimatorSet();
        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(target, "ScaleX",
                SCALE_RATE, 1f).setDuration(SCALE_TIME);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(target, "ScaleY",
                SCALE_RATE, 1f).setDuration(SCALE_TIME);
        animatorSetInvert.playTogether(scaleInX, scaleInY);
        animatorSetInvert.setInterpolator(new DecelerateInterpolator(1.5f));
        animatorSetInvert.setStartDelay(SCALE_TIME + 50);
        animatorSetInvert.start();
    }

    /**
     * Gives the grid an explicit pixel width so all numCols columns fit in one row. Example with a
     * 1080 px screen: column 166, spacing 24, edge 154. Five columns give 830 + 96 + 154 = 1080;
     * seven give 1162 + 144 + 154 = 1460.
     */
    private void layoutPureGrid(GridView pureGrid, int numCols) {
        if (pureColumnWidth == 0) {
            computeGridSizes();
        }

        // The edge spacing is defined so that five columns plus four gaps plus the edge equal the
        // screen width. At least five columns therefore keeps the grid at least as wide as the
        // screen.
        if (numCols < 5)
            numCols = 5;
        int containerWidth = pureColumnWidth * numCols + (numCols - 1) * pureSpacing + edgeSpacing;
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(containerWidth,
                ViewGroup.LayoutParams.MATCH_PARENT);
        pureGrid.setLayoutParams(param);

        pureGrid.setHorizontalSpacing(pureSpacing);
        pureGrid.setColumnWidth(pureColumnWidth);
        // NO_STRETCH keeps each column at exactly pureColumnWidth, so the computed container width
        // matches the laid-out columns.
        pureGrid.setStretchMode(GridView.NO_STRETCH);
        pureGrid.setNumColumns(numCols);
    }

    /**
     * DisplayUtils.findViewHolder looks up the holder for the skin id. If that card is not on
     * screen, nothing changes here, and the next bind reads download state from SkinManager
     * instead. setProgress(0, 1) shows 0%.
     */
    private void showDownloadStarted(String id) {
        if (recyclerView != null) {
            RecyclerView.ViewHolder holder = DisplayUtils.findViewHolder(recyclerView, skinAdapter, id);
            if (holder != null) {
                RecommendSkinAdapter.RecommendSkinViewHolder dh = (RecommendSkinAdapter.RecommendSkinViewHolder) holder;
                dh.downloadButton.setVisibility(View.GONE);
                dh.cancelButton.setVisibility(View.VISIBLE);
                dh.setProgress(0, 1);
            }
        }
    }

    /**
     * Updates only the progress text and bar of the visible card. Button visibility is left as
     * showDownloadStarted set it.
     */
    private void showDownloadProgress(String id, long totalBytes, long downloadedBytes) {
        if (recyclerView != null) {
            RecyclerView.ViewHolder holder = DisplayUtils.findViewHolder(recyclerView, skinAdapter, id);
            if (holder != null) {
                RecommendSkinAdapter.RecommendSkinViewHolder dh = (RecommendSkinAdapter.RecommendSkinViewHolder) holder;
                dh.setProgress(downloadedBytes, totalBytes);
            }
        }
    }

    /**
     * Brings back the download button and hides cancel. The message is shown only when the
     * download was not cancelled.
     */
    private void showDownloadFailed(String id, boolean cancelled, String msg) {
        if (recyclerView != null) {
            RecyclerView.ViewHolder holder = DisplayUtils.findViewHolder(recyclerView, skinAdapter, id);
            if (holder != null) {
                RecommendSkinAdapter.RecommendSkinViewHolder dh = (RecommendSkinAdapter.RecommendSkinViewHolder) holder;
                dh.downloadButton.setVisibility(View.VISIBLE);
                dh.cancelButton.setVisibility(View.GONE);
                if (!cancelled) {
                    // Uses the host activity as the Toast context, so this runs only while the
                    // fragment is attached.
                    Toast.makeText(SkinFragment.this.getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Refreshes the color grid first, then rebuilds skinList. The list is cleared even when the
     * views are not ready, but it is filled only once both the header and the RecyclerView exist.
     * On first use the adapter is created and set; later, recreateAdapter picks between setting it
     * again and a plain notify.
     */
    private void reloadSkins(boolean recreateAdapter) {
        if (pureAdapter != null)
            pureAdapter.notifyDataSetChanged();

        if (skinList == null) {
            skinList = new ArrayList<SkinPackageRecord>();
        } else {
            skinList.clear();
        }

        if (pureContainer != null && recyclerView != null) {
            // Copies the manager's current skin records into the shared list that the adapter
            // already holds.
            List<SkinPackageRecord> skins = SkinManager.getInstance().getSkinResources();
            skinList.addAll(skins);

            if (skinAdapter == null) {
                skinAdapter = new RecommendSkinAdapter(getActivity(), pureContainer, skinList);
                skinAdapter.setOnItemClickListener(new ItemClickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // 推荐皮肤获取对应的position
                        SkinPackageRecord skin = skinAdapter.getSkin(position);
                        // Tapping a card applies only skins that are already downloaded. Other
                        // skins change only through their download, update and cancel buttons.
                        if (skin != null && skin.isDownloaded()) {
                            StatsTracker.logSkinEnable(skin.getName());
                            SkinManager.getInstance().applyDownloadedSkin(skin);
                            ColorPickerTracker.track();
                        }
                    }
                });
                recyclerView.setAdapter(skinAdapter);
            } else {
                if (recreateAdapter) {
                    recyclerView.setAdapter(skinAdapter);
                } else {
                    skinAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Needs an attached activity to read display metrics. Example at 1080 px: column = 1080 / 6.5
     * = 166, spacing = 166 * 0.15 = 24, edge = 1080 - 830 - 96 = 154, scaled = 166 / 1.2 = 138.
     */
    private void computeGridSizes() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float screenW = dm.widthPixels;
        pureColumnWidth = (int) (screenW / 6.5f);
        pureSpacing = (int) (pureColumnWidth * 0.15f);
        edgeSpacing = (int) (screenW - 5 * pureColumnWidth - 4 * pureSpacing);

        scaledColumnWidth = (int) (pureColumnWidth / SCALE_RATE);
    }

    /**
     * Shows the selected icon right away. A later bind sets selected or unselected from
     * isSkinApplied.
     */
    private void showDownloadSucceeded(String id) {
        if (recyclerView != null) {
            RecyclerView.ViewHolder holder = DisplayUtils.findViewHolder(recyclerView, skinAdapter, id);
            if (holder != null) {
                RecommendSkinAdapter.RecommendSkinViewHolder dh = (RecommendSkinAdapter.RecommendSkinViewHolder) holder;
                dh.downloadedIcon.setVisibility(View.VISIBLE);
                dh.downloadedIcon.setImageResource(R.drawable.ic_selected);
                dh.cancelButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Column count is the number of selected custom skins plus one for the leading custom cell.
     * Needs recyclerView from onCreateView, because it reads its context and sets its layout
     * manager.
     */
    private void setupPureGrid() {
        pureContainer = LayoutInflater.from(getActivity()).inflate(R.layout.layout_pure_container, null);
        pureGrid = (GridView) pureContainer.findViewById(R.id.pure_grid);
        layoutPureGrid(pureGrid, SkinManager.getInstance().getSelectedCustomSkins().size()+1);
        pureAdapter = new PureSkinAdapter(getActivity(), SkinManager.getInstance().getSelectedCustomSkins());
        pureGrid.setAdapter(pureAdapter);
        // The fragment handles color cell taps in its own onItemClick.
        pureGrid.setOnItemClickListener(this);
        // A new header needs a new recommend adapter, built on the next reload.
        skinAdapter = null;

        // Two spans per row. Position 0, the header, takes both, and each skin card takes one, so
        // cards 1 and 2 share the first row under the header.
        GridLayoutManager manager = new GridLayoutManager(recyclerView.getContext(), 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(manager);
    }

    /**
     * Runs after onCreateView, so recyclerView is already set when setupPureGrid uses it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupPureGrid();
    }

    /**
     * The receiver stays registered from here until onDestroy, which covers any time the view is
     * torn down and rebuilt in between.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction(SkinManager.ACTION_SKIN_UPDATE);
        filter.addAction(SkinManager.ACTION_SKIN_DOWNLOAD_START);
        filter.addAction(SkinManager.ACTION_SKIN_DOWNLOAD_PROGRESS);
        filter.addAction(SkinManager.ACTION_SKIN_DOWNLOAD_FAILED);
        filter.addAction(SkinManager.ACTION_SKIN_DOWNLOAD_SUCCESS);
        filter.addAction(SkinManager.ACTION_SKIN_REMOVED);
        filter.addAction(SkinManager.ACTION_SKIN_CHANGED);
        AppUtils.registerReceiver(getActivity(), skinReceiver, filter);
    }

    /**
     * Returns the same RecyclerView on later calls. onDestroyView detaches it from its parent so
     * it can be attached again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (recyclerView != null) {
            return recyclerView;
        }
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_skin, container, false);
        return recyclerView;
    }

    /**
     * Unregisters the receiver registered in onCreate, using the same activity context.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        AppUtils.unregisterReceiver(getActivity(), skinReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // A view that still has a parent cannot be added to another parent. Detaching it lets the
        // next onCreateView return it again.
        DisplayUtils.removeFromParent(recyclerView);
    }

    /**
     * Cell 0 opens CustomSkinActivity. Any other cell sets its skin as current, bounces the color
     * swatch and schedules the delayed reload.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            // 自定义
            Intent intent = new Intent(getActivity(), CustomSkinActivity.class);
            startActivity(intent);
        } else {
            // The 600 ms delay falls while the bounce is still shrinking, which ends at about 650
            // ms.
            handler.sendEmptyMessageDelayed(MSG_SHOW_PURE, 600);
            // getView stores the holder as the cell view's tag, so the swatch can be reached
            // without another lookup.
            PureSkinAdapter.PureSkinViewHolder pvh = (PureSkinAdapter.PureSkinViewHolder) view.getTag();
            playBounceAnimation(pvh.colorView);
            SkinPackage skin = pureAdapter.getPureSkin(position);
            SkinManager.getInstance().setCurrentSkin(skin);

            // 被选中的皮肤埋点
            StatsTracker.featureEvents.logSkinChooseConfirm(
                    skin != null ? skin.type : -1,
                    skin != null ? skin.id : "");
        }
    }

    /**
     * Each resume re-sets the recommended adapter, so cards reflect download and apply state
     * changed while the fragment was hidden.
     */
    @Override
    public void onResume() {
        super.onResume();

        refreshSkinsNow();
    }

    /**
     * Position 0 shows the header view it is given. Positions 1 to n show cards for
     * skins.get(position - 1).
     */
    class RecommendSkinAdapter extends ItemClickAdapter<RecommendSkinAdapter.RecommendSkinViewHolder> {
        private Context context;
        private View headerView;
        private List<SkinPackageRecord> skins;

        private static final int ITEM_TYPE_HEADER = 0;
        private static final int ITEM_TYPE_ITEM = 1;

        public RecommendSkinAdapter(Context context, View header, List<SkinPackageRecord> skins) {
            this.context = context;
            this.headerView = header;
            this.skins = skins;
        }

        private boolean isHeaderPosition(int position) {
            return position == 0;
        }

        @Override
        public int getItemCount() {
            // The one extra item is the header, so the count is at least 1 even when the list is
            // null or empty.
            return (skins == null ? 0 : skins.size()) + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return isHeaderPosition(position) ? ITEM_TYPE_HEADER : ITEM_TYPE_ITEM;
        }

        @Override
        public RecommendSkinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The header holder wraps the single shared header view, and none of its card fields
            // are set.
            if (viewType == ITEM_TYPE_HEADER) {
                RecommendSkinViewHolder holder = new RecommendSkinViewHolder(headerView);
                return holder;
            } else {
                // Item views are inflated without a parent, and each child view is looked up once
                // and kept in the holder.
                View view = LayoutInflater.from(context).inflate(R.layout.adapter_recommend_skin, null);
                RecommendSkinViewHolder holder = new RecommendSkinViewHolder(view);
                holder.container = (LinearLayout) view.findViewById(R.id.layout_container);
                holder.icon = (ImageView) view.findViewById(R.id.skin_icon);
                holder.nameText = (TextView) view.findViewById(R.id.recommend_skin_name);
                holder.downloadCountText = (TextView) view.findViewById(R.id.recommend_skin_down_num);
                holder.downloadedIcon = (ImageView) view.findViewById(R.id.recommend_skin_downed);
                holder.downloadButton = view.findViewById(R.id.recommend_skin_down_btn);
                holder.sizeText = (TextView) view.findViewById(R.id.recommend_skin_size);
                holder.cancelButton = view.findViewById(R.id.recommend_skin_cancel);
                holder.progressText = (TextView) view.findViewById(R.id.skin_progress_tv);
                holder.progressBar = (ProgressBar) view.findViewById(R.id.recommend_skin_progress);
                holder.hotText = (TextView) view.findViewById(R.id.recommend_skin_sticker_hot);
                holder.newText = (TextView) view.findViewById(R.id.recommend_skin_sticker_new);
                holder.updateButton = view.findViewById(R.id.recommend_skin_update_btn);
                return holder;
            }
        }

        @Override
        public Object getItemAt(int position) {
            return getSkin(position);
        }

        /**
         * Example with four skins: position 0 gives null (header), 3 gives skins.get(2), 5 gives
         * null.
         */
        public SkinPackageRecord getSkin(int position) {
            return position >= 1 && position <= skins.size() ? skins.get(position - 1) : null;
        }

        @Override
        public void onBindViewHolder(final RecommendSkinViewHolder holder, int position) {
            // The header needs no binding because its contents are managed by the color grid
            // adapter.
            if (!isHeaderPosition(position)) {
                final SkinPackageRecord skin = getSkin(position);
                if (skin != null) {
                    // Card 1 is in the left column and card 2 in the right. Even positions get 10
                    // dp right padding and odd ones get none, so outer edges get 10 dp and the gap
                    // between columns is 0 + 10 = 10 dp.
                    if (position % 2 == 0) {
                        holder.container.setPadding(DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(10),
                                DisplayUtils.dpToPx(10), 0);
                    } else {
                        holder.container.setPadding(DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(10), 0, 0);
                    }

                    // The icon stays visible only if the holder's tag already records a finished
                    // load of this same URL. Otherwise it is hidden until this load finishes, so a
                    // recycled holder does not show another skin's image.
                    if (holder.icon.getTag() != null
                            && skin.getDescImgUrl2().equals(holder.icon.getTag().toString())) {
                        holder.icon.setVisibility(View.VISIBLE);
                    } else {
                        holder.icon.setVisibility(View.GONE);
                    }

                    holder.nameText.setText(skin.getName());
                    // When loading finishes, the listener shows the icon and stores the URL in the
                    // tag that the check above reads.
                    ImageLoader.getInstance().displayImage(skin.getDescImgUrl2(), holder.icon,
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    holder.icon.setVisibility(View.VISIBLE);
                                    holder.icon.setTag(skin.getDescImgUrl2());
                                }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
                            }

                                @Override
                                public void onLoadingStarted(String arg0, View arg1) {
                                }
                            });

                    // Chooses the selected or unselected image for the marker. Whether the marker
                    // is visible is decided below.
                    if (SkinManager.getInstance().isSkinApplied(skin)) {
                        holder.downloadedIcon.setImageResource(R.drawable.ic_selected);
                    } else {
                        holder.downloadedIcon.setImageResource(R.drawable.ic_unselected);
                    }

                    // Four states, in order: an active download shows progress and cancel. A
                    // downloaded skin with a failed MD5 check shows update. A downloaded valid
                    // skin shows the marker. Anything else shows the size and the download button.
                    long totalBytes = skin.getPackageInfoLength();
                    long downloadedBytes = SkinManager.getDownloadedBytes(skin.getId());
                    if (SkinManager.hasDownloadTask(skin.getId())) {
                        holder.setProgress(downloadedBytes, totalBytes);
                        holder.cancelButton.setVisibility(View.VISIBLE);
                        holder.downloadedIcon.setVisibility(View.GONE);
                        holder.updateButton.setVisibility(View.GONE);
                        holder.downloadButton.setVisibility(View.GONE);
                    } else if (skin.isDownloaded()) {
                        if (!skin.isMd5Valid()) {
                            holder.cancelButton.setVisibility(View.GONE);
                            holder.downloadedIcon.setVisibility(View.GONE);
                            holder.updateButton.setVisibility(View.VISIBLE);
                            holder.downloadButton.setVisibility(View.GONE);
                        } else {
                            holder.downloadedIcon.setVisibility(View.VISIBLE);
                            holder.updateButton.setVisibility(View.GONE);
                            holder.cancelButton.setVisibility(View.GONE);
                            holder.downloadButton.setVisibility(View.GONE);
                        }
                    } else {
                        holder.cancelButton.setVisibility(View.GONE);
                        holder.downloadedIcon.setVisibility(View.GONE);
                        holder.sizeText.setText(context.getString(R.string.skin_size,
                                FileSizeFormatter.formatFileSize(skin.getPackageInfoLength())));
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.updateButton.setVisibility(View.GONE);
                    }

                    // Listeners are set again on every bind because holders are recycled and each
                    // listener captures this bind's skin.
                    holder.downloadCountText.setText(context.getString(R.string.sticker_down_num, skin.getLocalDownloads()));
                    // onBeforeClick logs the download click, and the download starts only in
                    // onConfirmed.
                    holder.downloadButton.setOnClickListener(new ConfirmedClickListener(context) {
                        @Override
                        public void onBeforeClick(View v) {
                            // 下载
                            StatsTracker.featureEvents.logSkinDownloadClick(2, skin.getId());
                        }

                        @Override
                        public void onConfirmed(final View v) {
                            SkinManager.getInstance().startDownload(skin.getId());
                        }
                    });
                    // Update uses the same path as download: it logs the click and starts a new
                    // download for the same id.
                    holder.updateButton.setOnClickListener(new ConfirmedClickListener(context) {
                        @Override
                        public void onBeforeClick(View v) {
                            // 下载
                            StatsTracker.featureEvents.logSkinDownloadClick(2, skin.getId());
                        }

                        @Override
                        public void onConfirmed(final View v) {
                            SkinManager.getInstance().startDownload(skin.getId());
                        }
                    });
                    // Cancelling leads to a failed broadcast marked cancelled only if SkinManager
                    // sends one. In that case showDownloadFailed restores the button without a
                    // toast.
                    holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SkinManager.getInstance().cancelDownload(skin.getId());

                            // 下载取消
                            StatsTracker.featureEvents.logSkinDownloadCancelClick(2, skin.getId());
                        }
                    });

                    // Downloaded skins show no stickers. When a skin is both hot and new, paired
                    // backgrounds are used; a skin with only one sticker gets the standalone
                    // background.
                    if (skin.isDownloaded()) {
                        holder.hotText.setVisibility(View.GONE);
                        holder.newText.setVisibility(View.GONE);
                    } else {
                        if (skin.hasExtra(DictionaryExtras.HOT)) {
                            if (skin.hasExtra(DictionaryExtras.NEW)) {
                                holder.hotText.setBackgroundResource(R.drawable.ic_hot_bg);
                                holder.newText.setBackgroundResource(R.drawable.ic_new_bg);
                                holder.newText.setVisibility(View.VISIBLE);
                            } else {
                                holder.newText.setVisibility(View.GONE);
                                holder.hotText.setBackgroundResource(R.drawable.ic_hot_self_bg);
                            }
                            holder.hotText.setVisibility(View.VISIBLE);
                        } else if (skin.hasExtra(DictionaryExtras.NEW)) {
                            holder.hotText.setVisibility(View.GONE);
                            holder.newText.setBackgroundResource(R.drawable.ic_new_self_bg);
                            holder.newText.setVisibility(View.VISIBLE);
                        } else {
                            holder.hotText.setVisibility(View.GONE);
                            holder.newText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        /**
         * Header holders leave all these fields null. Only item holders from onCreateViewHolder
         * fill them.
         */
        class RecommendSkinViewHolder extends ItemClickAdapter.ClickViewHolder {
            private LinearLayout container;
            private ImageView icon;
            private ProgressBar progressBar;
            private View downloadButton;
            private TextView nameText;
            private TextView sizeText;
            private View cancelButton;
            private ImageView downloadedIcon;
            private TextView downloadCountText;
            private TextView progressText;
            private TextView hotText;
            private TextView newText;
            private View updateButton;

            public RecommendSkinViewHolder(View itemView) {
                super(itemView, true);
            }

            /**
             * Percent is an integer computed with long arithmetic before the cast. Example: 512000
             * of 2048000 bytes gives 51200000 / 2048000 = 25.
             */
            public void setProgress(long completedBytes, long totalBytes) {
                if (progressText != null) {
                    progressText.setText(StringUtils.formatProgress(completedBytes,
                            totalBytes));
                }
                if (progressBar != null) {
                    progressBar.setProgress((int) (100 * completedBytes / totalBytes));
                }
            }
        }
    }

    /**
     * Cell 0 is the custom-skin entry, and cells 1 to n show pureSkins.get(position - 1) as color
     * swatches.
     */
    class PureSkinAdapter extends BaseAdapter {
        private Context context;
        private List<SkinPackage> pureSkins;

        public PureSkinAdapter(Context context, List<SkinPackage> pureSkins) {
            this.context = context;
            this.pureSkins = pureSkins;
        }

        public SkinPackage getPureSkin(int position) {
            // Returns null for the custom cell at 0 and for positions past the list. Example with
            // three skins: position 3 gives pureSkins.get(2), position 4 gives null.
            return position == 0 || position > pureSkins.size() ? null : pureSkins.get(position - 1);
        }

        @Override
        public int getCount() {
            // Counts one extra for the custom cell, but returns 0 when the list is null, so the
            // custom cell then disappears too.
            return pureSkins == null ? 0 : pureSkins.size()+1;
        }

        @Override
        public Object getItem(int position) {
            return getPureSkin(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView and its tagged holder when one is given. Otherwise it inflates a cell
         * and stores a new holder as its tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PureSkinViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_pure_skin, null);
                holder = new PureSkinViewHolder();
                holder.colorView = (ImageView) convertView.findViewById(R.id.pure_skin_color);
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.pure_skin_select);
                holder.selectContainer = (RelativeLayout) convertView.findViewById(R.id.pure_skin_select_container);
                convertView.setTag(holder);
            } else {
                holder = (PureSkinViewHolder) convertView.getTag();
            }
            // Computes sizes lazily in case the grid draws before layoutPureGrid has set them.
            if (scaledColumnWidth == 0) {
                computeGridSizes();
            }
            SkinPackage skin = getPureSkin(position);

            // A null skin means cell 0, which shows a fixed top image and no selection marker.
            if (skin == null) {
                // 缺省状态，点击后进入自定义
                holder.colorView.setBackgroundResource(R.drawable.custom_color_top);
                holder.selectContainer.setVisibility(View.GONE);
            } else {
                // mutate() gives this cell its own drawable state, so setting the color does not
                // change other views that share the same background resource. The cast requires
                // the layout's swatch background to be a GradientDrawable.
                GradientDrawable bg = (GradientDrawable) holder.colorView.getBackground().mutate();
                bg.setColor(skin.menuBarBkColor);

                // Only the cell whose skin matches the current skin shows the selection marker,
                // and its icon background is tinted to the same menu bar color.
                if (skin.isSameIdentity(SkinManager.getInstance().getCurrentSkin())) {
                    bg = (GradientDrawable) holder.selectIcon.getBackground();
                    bg.setColor(skin.menuBarBkColor);
                    holder.selectContainer.setVisibility(View.VISIBLE);
                } else {
                    holder.selectContainer.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        /**
         * Holds the child views of one cell so getView skips repeated findViewById calls on
         * recycled cells.
         */
        class PureSkinViewHolder {
            ImageView colorView;
            RelativeLayout selectContainer;
            ImageView selectIcon;
        }
    }
}
