/*
 * Lists the user's custom sticker packages in a grid, and each cell offers only a remove button.
 * reloadStickers refills a list kept by the fragment from ExpressionManager.getCustomPkgs,
 * filtered through DownloadableItem.getAvailable. It runs on every onResume and on custom-package
 * download-success or removed broadcasts received between onCreate and onDestroy. Remove opens a
 * MessageDialog and calls removeCustomPkg only after confirmation. The grid is then refreshed by
 * the receiver or by the next onResume, not by the click.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rendalia.ime.latin.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.BaseHolderAdapter;
import unnamed.CustomEmotionPackageRecord;
import unnamed.DownloadableItem;
import unnamed.ExpressionManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import unnamed.FileSizeFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;
import unnamed.ImageLoaderConfig;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import unnamed.MessageDialog;
import unnamed.StatsTracker;

public class StickerStoreEditFragment extends Fragment {

    public static StickerStoreEditFragment newInstance(Bundle args) {
        StickerStoreEditFragment fragment = new StickerStoreEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A new GridView comes with each onCreateView, so reloadStickers checks whether the adapter is
     * attached to the current one.
     */
    private GridView gridView;
    private StickerEditAdapter adapter;
    /**
     * Kept as one list instance; reloadStickers clears and refills it, then notifies the adapter
     * that was built with it.
     */
    private List<CustomEmotionPackageRecord> customStickers = new ArrayList<CustomEmotionPackageRecord>();

    /**
     * Does nothing until a grid exists, since a broadcast can arrive before onCreateView. The raw
     * list from getCustomPkgs is narrowed by getAvailable before it is shown.
     */
    private void reloadStickers() {
        if (gridView != null) {
            customStickers.clear();
            List records = ExpressionManager.getInstance().getCustomPkgs();
            customStickers.addAll(DownloadableItem.getAvailable(records));

            if (adapter == null) {
                adapter = new StickerEditAdapter(getActivity(), customStickers);
                gridView.setAdapter(adapter);
            } else {
                // A recreated view has a fresh GridView without the existing adapter, so the
                // adapter is attached again before the refresh.
                if (gridView.getAdapter() != adapter) {
                    gridView.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Both actions lead to the same full reload.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ExpressionManager.ACTION_CUSTOM_EMOTION_DOWNLOAD_SUCCESS.equals(action)) {
                reloadStickers();
            }
            if (ExpressionManager.ACTION_CUSTOM_EMOTION_REMOVED.equals(action)) {
                reloadStickers();
            }
        }
    };

    /**
     * A null record is ignored. The stats delete click is recorded when the dialog opens, and the
     * confirm event only after the positive button removes the package. The dialog is dismissed
     * before the removal in either button.
     */
    private void showDeleteDialog(Context context, final CustomEmotionPackageRecord record) {
        if (record == null) {
            return;
        }

        StatsTracker.stickerStats.onDeleteClick(record.getId());
        final MessageDialog dialog = new MessageDialog(context);
        dialog.setTitle(R.string.lbl_tips);
        dialog.setMessage(R.string.lbl_confirm_del);
        dialog.setPositiveButton(R.string.lbl_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ExpressionManager.getInstance().removeCustomPkg(record.getId());
                StatsTracker.stickerStats.onDeleteConfirm(record.getId());
            }
        });
        dialog.setNegativeButton(R.string.lbl_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    private void findViews(View view) {
        gridView = (GridView) view.findViewById(R.id.sticker_store_gv);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Registered for the whole fragment lifetime, not just while the view exists, and removed in
     * onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ExpressionManager.ACTION_CUSTOM_EMOTION_DOWNLOAD_SUCCESS);
        intentFilter.addAction(ExpressionManager.ACTION_CUSTOM_EMOTION_REMOVED);
        AppUtils.registerReceiver(getActivity(), receiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds a new view and grid on every call; the list is filled later in onResume.
        View view = inflater.inflate(R.layout.fragment_sticker_store, null);
        findViews(view);
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.unregisterReceiver(getActivity(), receiver);
    }


    /**
     * Reloading on each resume keeps the grid in step with changes made while this screen was
     * hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        reloadStickers();
    }

    /**
     * Adapts the custom package list onto the store item layout, with a remove button as the only
     * action.
     */
    class StickerEditAdapter extends BaseHolderAdapter<CustomEmotionPackageRecord, StickerEditAdapter.StickerEditViewHolder> {

        protected StickerEditAdapter(final Context context, final List<CustomEmotionPackageRecord> dataList) {
            // Reuses the store item layout. createHolder hides its store-only controls.
            super(context, dataList, R.layout.adapter_recommend_sticker);
        }

        @Override
        public StickerEditViewHolder createHolder(final View convertView) {
            // Looks up every state view of the store layout so they can be hidden below; each of
            // these ids plus sticker_remove must exist in that layout.
            StickerEditViewHolder viewHolder = new StickerEditViewHolder();
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.recommend_sticker_name);
            viewHolder.sizeText = (TextView) convertView.findViewById(R.id.recommend_sticker_size);
            viewHolder.downNumText = (TextView) convertView.findViewById(R.id.recommend_sticker_down_num);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.recommend_sticker_icon);

            viewHolder.downloadView = convertView.findViewById(R.id.layout_sticker_download);
            viewHolder.downloadedView = convertView.findViewById(R.id.layout_sticker_downloaded);
            viewHolder.progressCancelView = convertView.findViewById(R.id.layout_sticker_progress_cancel);
            viewHolder.updateView = convertView.findViewById(R.id.layout_sticker_update);
            viewHolder.hotText = (TextView) convertView.findViewById(R.id.recommend_sticker_hot);
            viewHolder.newText = (TextView) convertView.findViewById(R.id.recommend_sticker_new);

            viewHolder.progressText = (TextView) convertView.findViewById(R.id.sticker_tv_progress);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.sticker_down_progress);

            viewHolder.removeButton = (Button) convertView.findViewById(R.id.sticker_remove);

            // These are hidden once per view and bindHolder never shows them again, so only the
            // remove button is visible on this screen.
            viewHolder.downloadView.setVisibility(View.GONE);
            viewHolder.downloadedView.setVisibility(View.GONE);
            viewHolder.progressCancelView.setVisibility(View.GONE);
            viewHolder.updateView.setVisibility(View.GONE);
            viewHolder.hotText.setVisibility(View.GONE);
            viewHolder.newText.setVisibility(View.GONE);

            viewHolder.progressText.setVisibility(View.GONE);
            viewHolder.progressBar.setVisibility(View.GONE);

            viewHolder.removeButton.setVisibility(View.VISIBLE);
            return viewHolder;
        }

        @Override
        public void bindHolder(StickerEditViewHolder viewHolder, final CustomEmotionPackageRecord data) {
            final CustomEmotionPackageRecord record = data;
            viewHolder.nameText.setText(record.getName());
            viewHolder.sizeText.setText(FileSizeFormatter.formatFileSize(record.getPackageInfoLength()));
            ImageLoader.getInstance().displayImage(record.getDescImgUrl2(), viewHolder.iconView, ImageLoaderConfig.getSampleOptions(), new ImageLoadingListener() {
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
                public void onLoadingCancelled(final String imageUri, final View view) {

                }
            });
            // Turned into a String because setText(int) would treat the number as a string
            // resource id.
            viewHolder.downNumText.setText("" + record.getLocalDownloads());

            viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the adapter's context, which is the activity passed in at construction,
                    // to build the dialog.
                    showDeleteDialog(StickerEditAdapter.this.context, record);
                }
            });

        }


        /**
         * A plain holder with no base class; createHolder fills every field and bindHolder reads
         * them.
         */
        class StickerEditViewHolder {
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

            private Button removeButton;
        }
    }
}
