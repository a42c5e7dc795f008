/*
 * Shows the user's custom emotion packages in a grid and keeps each row's download controls in
 * step with background downloads. A receiver registered in onCreate and removed in onDestroy
 * routes each download broadcast to an onDownload* method, which changes only the matching
 * on-screen row. refreshList reloads the whole package list from ExpressionManager.
 * StickerAdapter.bindHolder rebuilds every row's controls from the record and from
 * PackageDownloadManager, so a rebind replaces whatever a handler patched. gridView stays null
 * until onCreateView runs, and broadcasts can arrive from onCreate onward, which is why each
 * handler checks it first.
 */
package com.rendalia.ime.latin.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rendalia.ime.latin.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.BaseHolderAdapter;
import unnamed.CustomEmotionPackageRecord;
import unnamed.DictionaryExtras;
import unnamed.DisplayUtils;
import unnamed.PackageDownloadManager;
import unnamed.DownloadableItem;
import unnamed.ExpressionManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import unnamed.FileSizeFormatter;
import unnamed.ConfirmedClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import unnamed.ImageLoaderConfig;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import unnamed.StatsTracker;

/**
 * Grid of custom emotion packages. Rows are rebuilt from ExpressionManager on resume or removal,
 * and download broadcasts patch only the visible row for the affected id.
 */
public class StickerStoreFragment extends Fragment {
    private GridView gridView;
    /**
     * Backing list for the adapter. refreshList clears and refills this same object instead of
     * assigning a new list, so the reference handed to StickerAdapter on first build stays the one
     * being filled.
     */
    private List<CustomEmotionPackageRecord> stickers = new ArrayList<>();
    private StickerAdapter adapter;
    /**
     * Created with the fragment, so it can receive broadcasts before any view exists. The id,
     * length, progress, cancel flag and message are all read through DownloadableItem's extra
     * helpers, the same way for every download action.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (ExpressionManager.ACTION_CUSTOM_EMOTION_DOWNLOAD_START.equals(action)) {
                String id = DownloadableItem.getIdExtra(intent);
                onDownloadStart(id);
            }
            if (ExpressionManager.ACTION_CUSTOM_EMOTION_DOWNLOAD_PROGRESS.equals(action)) {
                String id = DownloadableItem.getIdExtra(intent);
                long totalSize = DownloadableItem.getLengthExtra(intent);
                long processSize = DownloadableItem.getProgressExtra(intent);
                onDownloadProgress(id, totalSize, processSize);
            }
            if (ExpressionManager.ACTION_CUSTOM_EMOTION_DOWNLOAD_FAILED.equals(action)) {
                // A cancelled download arrives as a failed action with the cancel flag set, and
                // onDownloadFailed uses that flag to decide whether to show the error.
                boolean isCanceled = DownloadableItem.getCancelledExtra(intent);
                String errMessage = DownloadableItem.getMsgExtra(intent);
                String id = DownloadableItem.getIdExtra(intent);
                onDownloadFailed(id, isCanceled, errMessage);
            }
            if (ExpressionManager.ACTION_CUSTOM_EMOTION_DOWNLOAD_SUCCESS.equals(action)) {
                String id = DownloadableItem.getIdExtra(intent);
                onDownloadSuccess(id);
            }
            // A removal or a sync changes which rows exist, not just one row's state, so the whole
            // list is rebuilt rather than patched by id.
            if (ExpressionManager.ACTION_CUSTOM_EMOTION_REMOVED.equals(action)
                    || ExpressionManager.ACTION_CUSTOM_EMOTION_UPDATE.equals(action)) {
                refreshList();
            }
        }
    };

    /**
     * Arguments go through setArguments so the framework can hand them back when it recreates the
     * fragment.
     */
    public static StickerStoreFragment newInstance(Bundle args) {
        StickerStoreFragment f = new StickerStoreFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Does nothing until onCreateView has bound the grid. Otherwise it reloads every package from
     * getCustomPkgs and creates the adapter on first use. It attaches the adapter when the grid
     * does not hold it yet, as on the first call or with a freshly inflated grid. If the adapter
     * is already attached, notifyDataSetChanged rebinds the visible rows from the refilled list.
     */
    private void refreshList() {
        if (gridView != null) {
            stickers.clear();
            List<CustomEmotionPackageRecord> customPkgs = ExpressionManager.getInstance().getCustomPkgs();
            stickers.addAll(customPkgs);
            // The adapter is built once over stickers and reused, including for a grid inflated
            // later.
            if (adapter == null) {
                adapter = new StickerAdapter(getActivity(), stickers);
            }
            if (gridView.getAdapter() != adapter) {
                gridView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void bindViews(View rootView) {
        gridView = (GridView) rootView.findViewById(R.id.sticker_store_gv);
    }

    /**
     * Only rows currently on screen are found by id. Off-screen rows take their state from
     * PackageDownloadManager when bindHolder runs. Each grid child is expected to carry its StickerHolder
     * as the view tag.
     */
    private void onDownloadStart(String id) {
        if (gridView != null) {
            View v = DisplayUtils.findChildById(gridView, id);
            if (v != null) {
                StickerAdapter.StickerHolder holder = (StickerAdapter.StickerHolder) v.getTag();
                // Every control except the progress layout is hidden, and the bar and text restart
                // at zero, so a row that showed another state or percentage starts clean.
                holder.downloadedLayout.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.GONE);
                holder.updateLayout.setVisibility(View.GONE);
                holder.progressCancelLayout.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(0);
                holder.progressText.setText("0%");
            }
        }
    }

    private void onDownloadProgress(String id, long totalSize, long processSize) {
        if (gridView != null) {
            View v = DisplayUtils.findChildById(gridView, id);
            if (v != null) {
                StickerAdapter.StickerHolder holder = (StickerAdapter.StickerHolder) v.getTag();
                // The float from computeRatio is scaled by 100 and truncated by the int cast, so a
                // ratio of 0.456 becomes 45, not 46, for both the text and the bar.
                float progress = FileSizeFormatter.computeRatio(totalSize, processSize);
                int pp = (int) (progress * 100);
                holder.progressText.setText(pp + "%");
                holder.progressBar.setProgress(pp);
            }
        }
    }

    /**
     * Puts the row back to the plain download button with progress reset to 0%. The errMessage
     * toast appears only when isCanceled is false, so a cancelled download resets the row
     * silently.
     */
    private void onDownloadFailed(String id, boolean isCanceled, String errMessage) {
        if (gridView != null) {
            View v = DisplayUtils.findChildById(gridView, id);
            if (v != null) {
                StickerAdapter.StickerHolder holder = (StickerAdapter.StickerHolder) v.getTag();
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.progressCancelLayout.setVisibility(View.GONE);
                holder.downloadedLayout.setVisibility(View.GONE);
                holder.updateLayout.setVisibility(View.GONE);
                holder.progressBar.setProgress(0);
                holder.progressText.setText("0%");
                if (!isCanceled) {
                    Toast.makeText(getActivity(), errMessage, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Hides the hot and new tags here to match bindHolder, which shows no tags once a package is
     * downloaded.
     */
    private void onDownloadSuccess(String id) {
        if (gridView != null) {
            View v = DisplayUtils.findChildById(gridView, id);
            if (v != null) {
                StickerAdapter.StickerHolder holder = (StickerAdapter.StickerHolder) v.getTag();
                holder.downloadButton.setVisibility(View.GONE);
                holder.downloadedLayout.setVisibility(View.VISIBLE);
                holder.progressCancelLayout.setVisibility(View.GONE);
                holder.hotTag.setVisibility(View.GONE);
                holder.newTag.setVisibility(View.GONE);
                holder.progressBar.setProgress(0);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Registers for all six actions through AppUtils with the activity as context. The matching
     * unregister is in onDestroy, so the receiver lives as long as the fragment, not its view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ExpressionManager.ACTION_CUSTOM_EMOTION_UPDATE);
        intentFilter.addAction(ExpressionManager.ACTION_CUSTOM_EMOTION_DOWNLOAD_START);
        intentFilter.addAction(ExpressionManager.ACTION_CUSTOM_EMOTION_DOWNLOAD_PROGRESS);
        intentFilter.addAction(ExpressionManager.ACTION_CUSTOM_EMOTION_DOWNLOAD_FAILED);
        intentFilter.addAction(ExpressionManager.ACTION_CUSTOM_EMOTION_DOWNLOAD_SUCCESS);
        intentFilter.addAction(ExpressionManager.ACTION_CUSTOM_EMOTION_REMOVED);
        AppUtils.registerReceiver(getActivity(), downloadReceiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_ attributes are not resolved against the
        // container. bindViews then caches the grid for refreshList and the download handlers.
        View view = inflater.inflate(R.layout.fragment_sticker_store, null);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.unregisterReceiver(getActivity(), downloadReceiver);
    }

    /**
     * The list is reloaded on every resume. This picks up packages that changed while the fragment
     * was hidden, and broadcasts that arrived before the grid existed had nothing to update.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    /**
     * Adapter over the shared stickers list using the adapter_recommend_sticker row layout.
     * createHolder looks up a row's views once, and bindHolder fills them for each item. Holders
     * are reused across items, so bindHolder sets every control's visibility and click listener on
     * each call.
     */
    class StickerAdapter extends BaseHolderAdapter<CustomEmotionPackageRecord, StickerAdapter.StickerHolder> {
        protected StickerAdapter(Context context, List<CustomEmotionPackageRecord> list) {
            super(context, list, R.layout.adapter_recommend_sticker);
        }

        @Override
        public StickerHolder createHolder(View convertView) {
            // Each view is looked up once per row view; bindHolder and the fragment's download
            // handlers then use these fields directly.
            StickerHolder holder = new StickerHolder();
            holder.nameView         = (TextView) convertView.findViewById(R.id.recommend_sticker_name);
            holder.sizeView         = (TextView) convertView.findViewById(R.id.recommend_sticker_size);
            holder.downloadCountView = (TextView) convertView.findViewById(R.id.recommend_sticker_down_num);
            holder.iconView         = (ImageView) convertView.findViewById(R.id.recommend_sticker_icon);
            holder.downloadButton      = convertView.findViewById(R.id.layout_sticker_download);
            holder.downloadedLayout    = convertView.findViewById(R.id.layout_sticker_downloaded);
            holder.progressCancelLayout = convertView.findViewById(R.id.layout_sticker_progress_cancel);
            holder.updateLayout         = convertView.findViewById(R.id.layout_sticker_update);
            holder.hotTag           = (TextView) convertView.findViewById(R.id.recommend_sticker_hot);
            holder.newTag           = (TextView) convertView.findViewById(R.id.recommend_sticker_new);
            holder.progressText        = (TextView) convertView.findViewById(R.id.sticker_tv_progress);
            holder.progressBar         = (ProgressBar) convertView.findViewById(R.id.sticker_down_progress);
            return holder;
        }

        @Override
        public void bindHolder(StickerHolder holder, final CustomEmotionPackageRecord item) {
            holder.nameView.setText(item.getName());
            holder.sizeView.setText(FileSizeFormatter.formatFileSize(item.getPackageInfoLength()));
            // All four loading callbacks are empty, so load outcomes are ignored and the icon
            // shows whatever the sample options display.
            ImageLoader.getInstance().displayImage(item.getDescImgUrl2(), holder.iconView,
                    ImageLoaderConfig.getSampleOptions(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {
                        }

                        @Override
                        public void onLoadingComplete(String arg0, View arg1, Bitmap bmp) {
                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1, FailReason fr) {
                        }

                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {
                        }
                    });
            // Concatenating with "" passes text. If the count is an int, passing it directly would
            // select setText(int), which treats the value as a string resource id.
            holder.downloadCountView.setText(item.getLocalDownloads() + "");
            // Order of checks: downloaded first, then an active download, otherwise the download
            // button. A state of STATE_NOT_EXIST from PackageDownloadManager is treated as no download in progress.
            if (item.isDownloaded()) {
                holder.downloadButton.setVisibility(View.INVISIBLE);
                holder.progressCancelLayout.setVisibility(View.GONE);
                holder.downloadedLayout.setVisibility(View.VISIBLE);
                holder.updateLayout.setVisibility(View.GONE);
            } else {
                // PackageDownloadManager is keyed by the prefixed id from prefixCustomEmotionId,
                // not the raw package id. The cancel listener below uses the same prefixed key.
                int state = PackageDownloadManager.getInstance().getState(ExpressionManager.prefixCustomEmotionId(item.getId()));
                if (state != PackageDownloadManager.STATE_NOT_EXIST) {
                    holder.downloadButton.setVisibility(View.INVISIBLE);
                    holder.progressCancelLayout.setVisibility(View.VISIBLE);
                    holder.downloadedLayout.setVisibility(View.GONE);
                    holder.updateLayout.setVisibility(View.GONE);
                } else {
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.progressCancelLayout.setVisibility(View.GONE);
                    holder.downloadedLayout.setVisibility(View.GONE);
                    holder.updateLayout.setVisibility(View.GONE);
                }
            }

            // Runs after the state branches so it overrides them. A downloaded package whose MD5
            // check fails shows only the update layout, whose click starts the same download as
            // the download button.
            boolean isValid = item.isMd5Valid();
            if (item.isDownloaded() && !isValid) {
                holder.downloadButton.setVisibility(View.GONE);
                holder.progressCancelLayout.setVisibility(View.GONE);
                holder.downloadedLayout.setVisibility(View.GONE);
                holder.updateLayout.setVisibility(View.VISIBLE);
            }

            // Listeners are reattached on every bind because the holder may now show a different
            // item, and each closure captures the item it was bound with. The stats event sits in
            // onBeforeClick, and the download call in onConfirmed.
            holder.downloadButton.setOnClickListener(new ConfirmedClickListener(getActivity()) {
                @Override
                public void onBeforeClick(View v) {
                    StatsTracker.featureEvents.logEmojiCustomDownloadClick(item.getId());
                }
                @Override
                public void onConfirmed(View v) {
                    ExpressionManager.getInstance().downloadCustomPkgById(item.getId());
                }
            });

            holder.updateLayout.setOnClickListener(new ConfirmedClickListener(getActivity()) {
                @Override
                public void onBeforeClick(View v) {
                    StatsTracker.featureEvents.logEmojiCustomDownloadClick(item.getId());
                }

                @Override
                public void onConfirmed(View v) {
                    ExpressionManager.getInstance().downloadCustomPkgById(item.getId());
                }
            });

            holder.progressCancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels through the download manager with the prefixed id, then logs the
                    // cancel click.
                    PackageDownloadManager.getInstance().cancel(ExpressionManager.prefixCustomEmotionId(item.getId()));
                    StatsTracker.featureEvents.logEmojiCustomDownloadCancelClick(item.getId());
                }
            });

            // Tag rules: no tags once downloaded. Hot and new together use ic_hot_bg and
            // ic_new_bg, while a lone tag uses its self background (ic_hot_self_bg or
            // ic_new_self_bg). With neither flag, both tags are hidden. Every branch sets both
            // tags' visibility, so a reused row never keeps the previous item's tags.
            if (item.isDownloaded()) {
                holder.hotTag.setVisibility(View.GONE);
                holder.newTag.setVisibility(View.GONE);
            } else if (item.hasExtra(DictionaryExtras.HOT)) {
                if (item.hasExtra(DictionaryExtras.NEW)) {
                    holder.hotTag.setBackgroundResource(R.drawable.ic_hot_bg);
                    holder.newTag.setBackgroundResource(R.drawable.ic_new_bg);
                    holder.newTag.setVisibility(View.VISIBLE);
                } else {
                    holder.newTag.setVisibility(View.GONE);
                    holder.hotTag.setBackgroundResource(R.drawable.ic_hot_self_bg);
                }
                holder.hotTag.setVisibility(View.VISIBLE);
            } else if (item.hasExtra(DictionaryExtras.NEW)) {
                holder.hotTag.setVisibility(View.GONE);
                holder.newTag.setBackgroundResource(R.drawable.ic_new_self_bg);
                holder.newTag.setVisibility(View.VISIBLE);
            } else {
                holder.hotTag.setVisibility(View.GONE);
                holder.newTag.setVisibility(View.GONE);
            }

        }

        /**
         * View references for one row, filled by createHolder. The fragment's handlers can write
         * these private fields because the holder is nested inside the fragment class.
         */
        class StickerHolder {
            private TextView nameView;
            private ImageView iconView;
            private TextView sizeView;
            private TextView progressText;
            private View downloadButton;
            private ProgressBar progressBar;
            private View progressCancelLayout;
            private TextView downloadCountView;
            private View updateLayout;
            private View downloadedLayout;
            private TextView hotTag;
            private TextView newTag;
        }

    }
}
