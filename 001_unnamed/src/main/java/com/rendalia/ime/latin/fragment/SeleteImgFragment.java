/*
 * Lets the user pick an image file from external storage. When the view is created, the image list
 * is cleared and startScan runs ImageScanner on a BackgroundExecutor while a progress dialog is
 * shown. The worker fills the shared images list under a lock and then posts a message to
 * ScanHandler, which calls onScanFinished on the handler's thread. That method dismisses the
 * dialog and attaches a FolderListAdapter over images. The adapter reports taps back through
 * onFileSelected, which passes the file to a hosting MyStickerActivity.
 */
package com.rendalia.ime.latin.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.activity.MyStickerActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.BackgroundExecutor;
import unnamed.BackgroundTask;
import unnamed.ExpressionFileInfo;
import unnamed.FolderListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import unnamed.ImageScanner;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import unnamed.WeakHandler;

public class SeleteImgFragment extends BaseFragment implements FolderListAdapter.FileSelectListener {

    private GridView gridView;
    private FolderListAdapter imageAdapter;
    /**
     * Written by the scan worker and cleared in onViewCreated, both under this list's lock. The
     * adapter reads the same list instance.
     */
    private List<ExpressionFileInfo> images = new ArrayList<ExpressionFileInfo>();
    public ProgressDialog loadingDialog;
    private View rootView;

    private BackgroundExecutor taskRunner = new BackgroundExecutor();

    /**
     * getOwner can return null, which is checked before use. The message contents are ignored, and
     * any message ends the scan.
     */
    static final class ScanHandler extends WeakHandler<SeleteImgFragment> {

        public ScanHandler(SeleteImgFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message message) {
            SeleteImgFragment activity = getOwner();
            if (activity != null) {
                activity.onScanFinished();
            }
        }
    }

    private Handler handler = new ScanHandler(this);

    private void initGridView(View rootView) {
        gridView = (GridView) rootView.findViewById(R.id.id_gridView);
        View view1 = rootView.findViewById(R.id.button_container);
        view1.setVisibility(View.GONE);
        // PauseOnScrollListener pauses ImageLoader while the grid scrolls or flings and resumes it
        // afterwards.
        gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    private void startScan() {
        // 扫描外置储存设备中的图片文件
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Without mounted storage no scan is started, so the dialog never opens and the grid
            // gets no adapter.
            Toast.makeText(context, getString(R.string.no_external_storage), Toast.LENGTH_SHORT).show();
        } else {
            loadingDialog = ProgressDialog.show(activity, null, getString(R.string.loading));
            taskRunner.executeWithMode(new BackgroundTask<Void>() {
                @Override
                public Void doInBackground() {
                    // The host may finish while the task waits to run. Returning here skips the
                    // scan but still sends the finish message, so the loading dialog is dismissed.
                    if (activity == null || activity.isFinishing()) {
                        handler.sendEmptyMessage(272);
                        return null;
                    }
                    List<ExpressionFileInfo> list = null;
                    try {
                        // Any exception leaves list null, so images is left untouched and the grid
                        // shows whatever it held before, which is empty after onViewCreated.
                        list = ImageScanner.scanImages(activity);
                    } catch (Exception e) {
                    }
                    if (list != null) {
                        synchronized (images) {
                            if (images != null) {
                                images.clear();
                            }
                            images.addAll(list);
                        }
                    }
                    // Sent on both success and failure, so the loading dialog is always dismissed.
                    handler.sendEmptyMessage(272);
                    return null;
                }

                @Override
                public void onPreExecute() {

                }

                @Override
                public void onPostExecute(Void list) {

                }
            }, 10);
        }
    }

    public void onScanFinished() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // A finishing host gets no adapter.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        setupAdapter();
    }

    @Override
    public void onFileSelected(ExpressionFileInfo info) {
        // Selections are forwarded only when the host is a MyStickerActivity; with any other host
        // they are dropped.
        if (activity != null && activity instanceof MyStickerActivity) {
            MyStickerActivity mac = (MyStickerActivity) activity;
            mac.addImage(info);
        }
    }

    @Override
    public boolean isBusy() {
        // Dismisses the loading dialog as a side effect before reporting the base fragment's busy
        // state.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        return super.isBusy();
    }

    public void setupAdapter() {
        // Passing this as the listener makes taps on grid cells call onFileSelected.
        imageAdapter = new FolderListAdapter(this.context,
                images,
                R.layout.collect_grid_item,this);
        gridView.setAdapter(imageAdapter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout is not attached to container here.
        rootView = View.inflate(context, com.rendalia.ime.latin.R.layout.scan_img_main_activity, null);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes ImageLoader in case it was paused by a scroll when the fragment last went away.
        ImageLoader.getInstance().resume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Clearing the list means every new view starts from an empty list before the rescan.
        synchronized (images) {
            images.clear();
        }
        initGridView(rootView);
        startScan();
    }

}
