/*
 * Shows the sticker store as a two-column grid: a make-sticker header at position 0, a heading at
 * position 1, then one cell per EmotionPackageRecord from ExpressionManager, offset by 2. A
 * broadcast receiver is registered in onCreate and removed in onDestroy. On list updates or
 * removals it rebuilds the grid through refreshList. On download start, progress, failure or
 * success it restyles only the attached holder for that id, found through
 * DisplayUtils.findViewHolder. onBindViewHolder works out each cell's state again from the record
 * and PackageDownloadManager, so a row scrolled back into view shows the current state. Download
 * and update taps record a stats click in onBeforeClick and start the download in onConfirmed, and
 * cancel goes to PackageDownloadManager under the prefixed id.
 */
package com.rendalia.ime.latin.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.activity.StickerMakeActivity;

import java.util.List;

import unnamed.PackageDownloadManager;
import unnamed.DownloadableItem;
import unnamed.AppUtils;
import unnamed.BroadcastUtils;
import unnamed.ConfirmedClickListener;
import unnamed.DictionaryExtras;
import unnamed.DisplayUtils;
import unnamed.EmotionPackageRecord;
import unnamed.ExpressionManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import unnamed.FileSizeFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;
import unnamed.ImageLoaderConfig;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import unnamed.ItemClickAdapter;
import unnamed.StatsTracker;

/**
 * Sticker Store
 */
public class StickerFragment extends Fragment {

    /**
     * The three view types are shared by getItemViewType and the StickerViewHolder constructor,
     * which uses the type to choose which child views to look up.
     */
    static final int VIEW_TYPE_STICKER_HEAD = 0;
    static final int VIEW_TYPE_HEAD = 1;
    static final int VIEW_TYPE_ITEM = 2;

    /**
     * Attaches args as the fragment arguments; no code in this class calls getArguments.
     */
    public static StickerFragment newInstance(Bundle args) {
        StickerFragment fragment = new StickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Created once in onCreateView and kept across view recreation; it stays null until then,
     * which is why each download handler checks it first.
     */
    private RecyclerView recyclerView;
    /**
     * Replaced as a whole by refreshList; the adapter reads this field directly for counts and
     * binding, so it must be assigned before the adapter is attached.
     */
    private List<EmotionPackageRecord> stickers;
    /**
     * Built on the first refreshList and reused afterwards, so its nested holders keep pointing at
     * this fragment.
     */
    private StickerListAdapter adapter;

    /**
     * Re-fetches the package list, installs a new two-span GridLayoutManager and attaches the
     * adapter again. Setting the adapter makes RecyclerView drop its current views and bind every
     * row afresh, so no notify call is needed after the list changes.
     */
    private void refreshList() {
        stickers = ExpressionManager.getInstance().getExpPkgs();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The two header rows span both columns. Position 0 gets 2 spans, position 2 gets
                // 1 span in the left column, and position 3 gets 1 span in the right column.
                if (position == 0 || position == 1) {
                    return 2;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        if (adapter == null) {
            adapter = new StickerListAdapter();
        }
        recyclerView.setAdapter(adapter);
    }


    /**
     * Static so the header holder can call it with the enclosing fragment; it opens
     * StickerMakeActivity from the fragment's activity.
     */
    public static void startMakeSticker(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), StickerMakeActivity.class);
        fragment.startActivity(intent);
    }

    /**
     * Each action is tested on its own and only the UI is touched here; package data lives in
     * ExpressionManager and download state in PackageDownloadManager.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ExpressionManager.ACTION_EMOTION_UPDATE)) {
                refreshList();
            }
            if (ExpressionManager.ACTION_EMOTION_DOWNLOAD_START.equals(action)) {
                String emoId = DownloadableItem.getIdExtra(intent);
                showDownloadStart(emoId);
            }
            if (ExpressionManager.ACTION_EMOTION_DOWNLOAD_PROGRESS.equals(action)) {
                String emoId = DownloadableItem.getIdExtra(intent);
                // Total length and bytes so far are read from the intent and turned into a
                // percentage by updateDownloadProgress.
                long length = DownloadableItem.getLengthExtra(intent);
                long progress = DownloadableItem.getProgressExtra(intent);
                updateDownloadProgress(emoId, length, progress);
            }
            if (ExpressionManager.ACTION_EMOTION_DOWNLOAD_FAILED.equals(action)) {
                // The cancelled flag decides later whether a toast is shown, so a download the
                // user stopped ends silently.
                boolean cancelled = DownloadableItem.getCancelledExtra(intent);
                String failMsg = DownloadableItem.getMsgExtra(intent);
                String emoId = DownloadableItem.getIdExtra(intent);
                showDownloadFailed(emoId, cancelled, failMsg);
            }
            if (ExpressionManager.ACTION_EMOTION_DOWNLOAD_SUCCESS.equals(action)) {
                String emoId = DownloadableItem.getIdExtra(intent);
                showDownloadSuccess(emoId);
            }
            if (ExpressionManager.ACTION_EMOTION_REMOVED.equals(action)) {
                refreshList();
            }
        }
    };

    /**
     * Only the holder currently attached for emoId is changed. If the row is off screen nothing
     * happens, and onBindViewHolder rebuilds its state from PackageDownloadManager when it comes back.
     */
    private void showDownloadStart(String emoId) {
        if (recyclerView != null) {
            RecyclerView.ViewHolder clickViewHolder = DisplayUtils.findViewHolder(recyclerView, adapter, emoId);
            if (clickViewHolder != null) {
                StickerListAdapter.StickerViewHolder viewHolder = (StickerListAdapter.StickerViewHolder) clickViewHolder;
                viewHolder.downloadedView.setVisibility(View.GONE);
                viewHolder.downloadView.setVisibility(View.GONE);
                viewHolder.updateView.setVisibility(View.GONE);
                viewHolder.progressCancelView.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setProgress(0);
                viewHolder.progressText.setText("0%");
            }
        }
    }

    /**
     * Multiplies the ratio from computeRatio by 100 and truncates toward zero before showing it.
     * For example, a ratio of 0.456 shows 45% and moves the bar to 45. Rows not on screen are
     * skipped.
     */
    private void updateDownloadProgress(String emoId, long length, long progress) {
        if (recyclerView != null) {
            RecyclerView.ViewHolder clickViewHolder = DisplayUtils.findViewHolder(recyclerView, adapter, emoId);
            if (clickViewHolder != null) {
                StickerListAdapter.StickerViewHolder viewHolder = (StickerListAdapter.StickerViewHolder) clickViewHolder;
                float scale = FileSizeFormatter.computeRatio(length, progress);
                int progressValue = (int) (scale * 100);
                viewHolder.progressText.setText(progressValue + "%");
                viewHolder.progressBar.setProgress(progressValue);

            }
        }
    }

    /**
     * Puts the row back to its not-downloaded look, with the bar and text at zero so a retry
     * starts from 0%. Only a failure that was not a cancel shows failMsg as a toast.
     */
    private void showDownloadFailed(String emoId, boolean cancelled, String failMsg) {
        if (recyclerView != null) {
            RecyclerView.ViewHolder clickViewHolder = DisplayUtils.findViewHolder(recyclerView, adapter, emoId);
            if (clickViewHolder != null) {
                StickerListAdapter.StickerViewHolder viewHolder = (StickerListAdapter.StickerViewHolder) clickViewHolder;
                viewHolder.downloadView.setVisibility(View.VISIBLE);
                viewHolder.progressCancelView.setVisibility(View.GONE);
                viewHolder.downloadedView.setVisibility(View.GONE);
                viewHolder.updateView.setVisibility(View.GONE);
                viewHolder.progressBar.setProgress(0);
                viewHolder.progressText.setText("0%");
                if (!cancelled) {
                    Toast.makeText(getActivity(), failMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Switches the row to downloaded and hides the hot badge, then calls refreshList so
     * isDownloaded and isMd5Valid are read again for every row. The refresh runs only when the row
     * for emoId is attached.
     */
    private void showDownloadSuccess(String emoId) {
        if (recyclerView != null) {
            RecyclerView.ViewHolder clickViewHolder = DisplayUtils.findViewHolder(recyclerView, adapter, emoId);
            if (clickViewHolder != null) {
                StickerListAdapter.StickerViewHolder viewHolder = (StickerListAdapter.StickerViewHolder) clickViewHolder;
                viewHolder.downloadView.setVisibility(View.GONE);
                viewHolder.downloadedView.setVisibility(View.VISIBLE);
                viewHolder.progressCancelView.setVisibility(View.GONE);
                viewHolder.hotText.setVisibility(View.GONE);
                viewHolder.progressBar.setProgress(0);
                refreshList();
            }
        }
    }

    /**
     * The first refreshList happens here because it needs the view built in onCreateView and an
     * activity for the GridLayoutManager.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshList();
    }

    /**
     * The receiver lives from onCreate to onDestroy, longer than the view, so broadcasts can
     * arrive while recyclerView is null or detached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ExpressionManager.ACTION_EMOTION_UPDATE);
        intentFilter.addAction(ExpressionManager.ACTION_EMOTION_DOWNLOAD_START);
        intentFilter.addAction(ExpressionManager.ACTION_EMOTION_DOWNLOAD_PROGRESS);
        intentFilter.addAction(ExpressionManager.ACTION_EMOTION_DOWNLOAD_FAILED);
        intentFilter.addAction(ExpressionManager.ACTION_EMOTION_DOWNLOAD_SUCCESS);
        intentFilter.addAction(ExpressionManager.ACTION_EMOTION_REMOVED);
        AppUtils.registerReceiver(getActivity(), receiver, intentFilter);
    }

    /**
     * Returns the cached RecyclerView when one exists, so its adapter and scroll position carry
     * over to a recreated view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (recyclerView != null) {
            return recyclerView;
        }
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_sticker, container, false);
        return recyclerView;
    }

    /**
     * Matches the registration in onCreate, so the receiver is removed just once, when the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.unregisterReceiver(getActivity(), receiver);
    }

    /**
     * The view is kept for reuse but detached from its parent, so the next onCreateView can return
     * it into a new container.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DisplayUtils.removeFromParent(recyclerView);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Positions 0 and 1 are headers, and sticker i sits at position i + 2.
     */
    class StickerListAdapter extends ItemClickAdapter<StickerListAdapter.StickerViewHolder> {

        /**
         * Each type gets its own layout, and an unknown type falls back to the item layout with
         * VIEW_TYPE_ITEM.
         */
        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case VIEW_TYPE_STICKER_HEAD:
                    return new StickerViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.layout_make_sticker_head, parent, false), VIEW_TYPE_STICKER_HEAD);
                case VIEW_TYPE_HEAD:
                    return new StickerViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.adapter_recommend_sticker_head, parent, false), VIEW_TYPE_HEAD);
                case VIEW_TYPE_ITEM:
                    return new StickerViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.adapter_recommend_sticker, parent, false), VIEW_TYPE_ITEM);
                default:
                    return new StickerViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.adapter_recommend_sticker, parent, false), VIEW_TYPE_ITEM);
            }
        }

        @Override
        public Object getItemAt(int position) {
            // Header positions have no backing record and give null; position 2 maps to stickers
            // index 0.
            return position >= 2 ? getSticker(position) : null;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return VIEW_TYPE_STICKER_HEAD;
            } else if (position == 1) {
                return VIEW_TYPE_HEAD;
            }
            return VIEW_TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            // Two header rows plus one per package, so an empty list still shows both headers.
            return 2 + stickers.size();
        }

        public EmotionPackageRecord getSticker(int position) {
            // Removes the header offset: position 5 reads stickers.get(3).
            return stickers.get(position - 2);
        }

        @Override
        public void onBindViewHolder(StickerViewHolder holder, int position) {
            // Header rows have nothing to bind, since their item fields are never looked up; the
            // make-sticker click is set once in the holder constructor.
            if (position == 0 || position == 1) {
                return;
            }

            LinearLayout.LayoutParams lpContent = (LinearLayout.LayoutParams) holder.contentLayout.getLayoutParams();
            // Positions from 2 onward alternate columns: even positions sit in the left column and
            // get only a 10dp left margin, and odd ones in the right column also get a 10dp right
            // margin. Every cell gets a 10dp bottom margin.
            if (position % 2 == 1) {
                lpContent.setMargins(DisplayUtils.dpToPx(10), 0, DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(10));
            } else {
                lpContent.setMargins(DisplayUtils.dpToPx(10), 0, 0, DisplayUtils.dpToPx(10));
            }
            holder.contentLayout.setVisibility(View.VISIBLE);

            // Same lookup as getSticker; final so the click listeners below capture this record.
            final EmotionPackageRecord sticker = stickers.get(position - 2);
            holder.nameText.setText(sticker.getName());
            holder.sizeText.setText(FileSizeFormatter.formatFileSize(sticker.getPackageInfoLength()));
            // The listener callbacks are empty, so loading results cause no extra handling.
            ImageLoader.getInstance().displayImage(sticker.getDescImgUrl2(), holder.iconView, ImageLoaderConfig.getSampleOptions(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri,
                                            View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri,
                                              View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            // Turned into a String because setText(int) would treat the number as a string
            // resource id.
            holder.downNumText.setText("" + sticker.getLocalDownloads());
            // Holders are recycled, so every branch sets all four state views. The states are
            // downloaded, download in progress (any PackageDownloadManager state other than STATE_NOT_EXIST for the
            // prefixed id), or not downloaded.
            if (sticker.isDownloaded()) {
                holder.downloadView.setVisibility(View.INVISIBLE);
                holder.progressCancelView.setVisibility(View.GONE);
                holder.downloadedView.setVisibility(View.VISIBLE);
                holder.updateView.setVisibility(View.GONE);
            } else if (PackageDownloadManager.getInstance().getState(ExpressionManager.prefixEmotionId(sticker.getId())) != PackageDownloadManager.STATE_NOT_EXIST) {
                holder.downloadView.setVisibility(View.INVISIBLE);
                holder.progressCancelView.setVisibility(View.VISIBLE);
                holder.downloadedView.setVisibility(View.GONE);
                holder.updateView.setVisibility(View.GONE);
            } else {
                holder.downloadView.setVisibility(View.VISIBLE);
                holder.progressCancelView.setVisibility(View.GONE);
                holder.downloadedView.setVisibility(View.GONE);
                holder.updateView.setVisibility(View.GONE);
            }

            // A downloaded package whose MD5 check fails overrides the state chosen above and
            // shows only the update control.
            boolean upToDate = sticker.isMd5Valid();
            if (sticker.isDownloaded() && !upToDate) {
                holder.downloadView.setVisibility(View.GONE);
                holder.progressCancelView.setVisibility(View.GONE);
                holder.downloadedView.setVisibility(View.GONE);
                holder.updateView.setVisibility(View.VISIBLE);
            }

            // Listeners are set on every bind so a recycled holder acts on the sticker it now
            // shows. The stats click is recorded in onBeforeClick and the download starts in
            // onConfirmed.
            holder.downloadView.setOnClickListener(new ConfirmedClickListener(getActivity()) {
                @Override
                public void onBeforeClick(View v) {
                    StatsTracker.stickerStats.onDownloadClick(sticker.getId());
                }

                @Override
                public void onConfirmed(View v) {
                    ExpressionManager.getInstance().downloadExpPkgById(sticker.getId());
                }
            });
            // Update makes the same downloadExpPkgById call as a first download, so an update
            // downloads the package again.
            holder.updateView.setOnClickListener(new ConfirmedClickListener(getActivity()) {
                @Override
                public void onBeforeClick(View v) {
                    StatsTracker.stickerStats.onDownloadClick(sticker.getId());
                }

                @Override
                public void onConfirmed(View v) {
                    ExpressionManager.getInstance().downloadExpPkgById(sticker.getId());
                }
            });
            // Cancels under the same prefixed id used for the in-progress check in this method,
            // then records the cancel in stats.
            holder.progressCancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PackageDownloadManager.getInstance().cancel(ExpressionManager.prefixEmotionId(sticker.getId()));
                    StatsTracker.stickerStats.onDownloadCancel(sticker.getId());
                }
            });

            // Badges are only for packages not yet downloaded. HOT with NEW shows both with the
            // paired backgrounds. HOT alone shows only hot with its own background. NEW alone
            // shows only new with its own background. Neither extra hides both.
            if (sticker.isDownloaded()) {
                holder.hotText.setVisibility(View.GONE);
                holder.newText.setVisibility(View.GONE);
            } else if (sticker.hasExtra(DictionaryExtras.HOT)) {
                if (sticker.hasExtra(DictionaryExtras.NEW)) {
                    holder.hotText.setBackgroundResource(R.drawable.ic_hot_bg);
                    holder.newText.setBackgroundResource(R.drawable.ic_new_bg);
                    holder.newText.setVisibility(View.VISIBLE);
                } else {
                    holder.newText.setVisibility(View.GONE);
                    holder.hotText.setBackgroundResource(R.drawable.ic_hot_self_bg);
                }
                holder.hotText.setVisibility(View.VISIBLE);
            } else if (sticker.hasExtra(DictionaryExtras.NEW)) {
                holder.hotText.setVisibility(View.GONE);
                holder.newText.setBackgroundResource(R.drawable.ic_new_self_bg);
                holder.newText.setVisibility(View.VISIBLE);
            } else {
                holder.hotText.setVisibility(View.GONE);
                holder.newText.setVisibility(View.GONE);
            }

        }

        /**
         * Only the views for its own view type are looked up; the others stay null, which is why
         * onBindViewHolder returns early for the header positions.
         */
        class StickerViewHolder extends ItemClickAdapter.ClickViewHolder {

            private ImageView makeStickerView;

            private LinearLayout headLayout;

            private LinearLayout contentLayout;

            private TextView nameText;

            private TextView sizeText;

            private TextView downNumText;

            private ImageView iconView;

            private View downloadView;

            private View downloadedView;

            private View progressCancelView;

            private View updateView;

            private TextView hotText;

            private TextView newText;

            private TextView progressText;
            private ProgressBar progressBar;

            public StickerViewHolder(View itemView, int viewType) {
                super(itemView);
                switch (viewType) {
                    case VIEW_TYPE_STICKER_HEAD:
                        makeStickerView = (ImageView) itemView.findViewById(R.id.img_make_sticker);
                        // The header tap records a stats event and then opens the sticker maker
                        // through startMakeSticker.
                        makeStickerView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StatsTracker.stickerStats.onMakeStickerClick();
                                startMakeSticker(StickerFragment.this);
                            }
                        });
                        break;
                    case VIEW_TYPE_HEAD:
                        headLayout = (LinearLayout) itemView.findViewById(R.id.layout_head);
                        break;
                    case VIEW_TYPE_ITEM:
                        // Every item-state view that onBindViewHolder and the download handlers
                        // toggle is found here, so the item layout must contain each of these ids.
                        contentLayout = (LinearLayout) itemView.findViewById(R.id.layout_content);
                        nameText = (TextView) itemView.findViewById(R.id.recommend_sticker_name);
                        sizeText = (TextView) itemView.findViewById(R.id.recommend_sticker_size);
                        downNumText = (TextView) itemView.findViewById(R.id.recommend_sticker_down_num);
                        iconView = (ImageView) itemView.findViewById(R.id.recommend_sticker_icon);

                        downloadView = itemView.findViewById(R.id.layout_sticker_download);
                        downloadedView = itemView.findViewById(R.id.layout_sticker_downloaded);
                        progressCancelView = itemView.findViewById(R.id.layout_sticker_progress_cancel);
                        updateView = itemView.findViewById(R.id.layout_sticker_update);
                        hotText = (TextView) itemView.findViewById(R.id.recommend_sticker_hot);
                        newText = (TextView) itemView.findViewById(R.id.recommend_sticker_new);

                        progressText = (TextView) itemView.findViewById(R.id.sticker_tv_progress);
                        progressBar = (ProgressBar) itemView.findViewById(R.id.sticker_down_progress);
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
