/*
 * Fills a grid with sticker packages that DownloadableItem.getAvailable keeps from
 * ExpressionManager's package list. loadStickers creates the adapter on the first call and
 * afterwards hands it new data through setData. A row's delete button asks for confirmation,
 * removes the package by id and reloads. The broadcast receiver is registered in onCreate and
 * unregistered in onDestroy. It reloads on the update action and on download success, while the
 * other registered download actions reach it without causing any work.
 */
package com.rendalia.ime.latin.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendalia.ime.latin.R;

import java.util.List;

import unnamed.AppUtils;
import unnamed.DownloadableItem;
import unnamed.EmotionPackageRecord;
import unnamed.ExpressionManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import unnamed.BaseHolderAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import unnamed.ImageLoaderConfig;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import unnamed.MessageDialog;
import unnamed.StatsTracker;

/**
 * Lists downloaded sticker packages and lets the user delete them. It refreshes when
 * ExpressionManager broadcasts package changes.
 */
public class MyStickerFragment extends Fragment {
    /**
     * Created once and reused, so later loads only swap its data.
     */
    private StickerRecommendAdapter adapter;

    public static MyStickerFragment newInstance(Bundle bundle) {
        MyStickerFragment fragment = new MyStickerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    GridView gridView;

    public MyStickerFragment() {
    }

    /**
     * Uses gridView, so it can run only once onCreateView has assigned it. The adapter is set on
     * the grid again on every call.
     */
    private void loadStickers() {
        List<EmotionPackageRecord> avilable = DownloadableItem.getAvailable(ExpressionManager.getInstance().getExpPkgs());
        if (adapter == null) {
            adapter = new StickerRecommendAdapter(getActivity(), avilable);
        } else {
            adapter.setData(avilable);
        }
        gridView.setAdapter(adapter);
    }

    /**
     * Binds one package per row: its name, cover image and download count, plus a delete button
     * that works on that package's id.
     */
    class StickerRecommendAdapter extends BaseHolderAdapter<EmotionPackageRecord, StickerRecommendAdapter.ViewHolder> {

        protected StickerRecommendAdapter(Context context, List<EmotionPackageRecord> data) {
            super(context, data, R.layout.adapter_recommend_mysticker);
        }

        /**
         * Caches the row's child views, which createHolder finds once per inflated row.
         */
        class ViewHolder {
            private TextView nameText, downloadCountText;
            private ImageView icon, deleteButton;

        }

        @Override
        public ViewHolder createHolder(View view) {
            ViewHolder holder = new ViewHolder();
            holder.nameText = (TextView) view.findViewById(R.id.recommend_sticker_name);
            holder.downloadCountText = (TextView) view.findViewById(R.id.recommend_sticker_down_num);
            holder.icon = (ImageView) view.findViewById(R.id.recommend_sticker_icon);
            holder.deleteButton = (ImageView) view.findViewById(R.id.btn_delete);
            return holder;
        }

        @Override
        public void bindHolder(ViewHolder holder, final EmotionPackageRecord item) {
            holder.nameText.setText(item.getName());
            // All four loading callbacks are empty, so a failed or cancelled image load leaves the
            // icon as the display options set it.
            ImageLoader.getInstance().displayImage(item.getDescImgUrl2(), holder.icon, ImageLoaderConfig.getSampleOptions(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
            // Concatenation turns the value into text, so setText receives a CharSequence rather
            // than an int resource id.
            holder.downloadCountText.setText(item.getLocalDownloads() + "");
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatsTracker.featureEvents.logStickerDeleteClick(item.getId());
                    final MessageDialog dialog = new MessageDialog(getActivity());
                    dialog.setTitle(R.string.lbl_tips);
                    dialog.setMessage(R.string.lbl_confirm_del);
                    // The package is removed only after confirmation, and the grid is then rebuilt
                    // from ExpressionManager's current list.
                    dialog.setPositiveButton(R.string.lbl_confirm, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            StatsTracker.featureEvents.logStickerDeleteConfirm(item.getId());
                            ExpressionManager.getInstance().removeExpPkg(item.getId());
                            loadStickers();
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
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(ExpressionManager.ACTION_EMOTION_UPDATE);
        iFilter.addAction(ExpressionManager.ACTION_EMOTION_DOWNLOAD_START);
        iFilter.addAction(ExpressionManager.ACTION_EMOTION_DOWNLOAD_PROGRESS);
        iFilter.addAction(ExpressionManager.ACTION_EMOTION_DOWNLOAD_FAILED);
        iFilter.addAction(ExpressionManager.ACTION_EMOTION_DOWNLOAD_SUCCESS);
        // Registered in onCreate and unregistered in onDestroy, so the receiver lasts for the
        // fragment's whole life and not just while its view exists.
        AppUtils.registerReceiver(getActivity(), emotionReceiver, iFilter);
    }

    /**
     * The id is not used; any successful download triggers a full reload.
     */
    private void onStickerDownloaded(String id) {
        loadStickers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_sticker, container, false);
        gridView = (GridView) view.findViewById(R.id.gv_recommended_stickers);
        // The first load happens here because the grid view exists only from this point.
        loadStickers();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.unregisterReceiver(getActivity(), emotionReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    private BroadcastReceiver emotionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The two checks are independent. The update action and download success each trigger
            // a reload, and any other action is ignored.
            if (action.equals(ExpressionManager.ACTION_EMOTION_UPDATE)) {
                loadStickers();
            }
            if (ExpressionManager.ACTION_EMOTION_DOWNLOAD_SUCCESS.equals(action)) {
                String id = DownloadableItem.getIdExtra(intent);
                onStickerDownloaded(id);
            }
        }
    };
}
