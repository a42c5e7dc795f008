/*
 * Takes a camera photo, crops it to a square, applies the chosen face mask and opens
 * StickerMakeResultActivity with the saved image. surfaceCreated opens the camera, front-facing
 * when one exists, and binds it to the surface. surfaceChanged configures sizes and starts the
 * preview, and surfaceDestroyed and onDestroy release the camera through closeCamera. The camera,
 * cameraId and previewing fields are shared by these callbacks and the buttons. pictureCallback
 * stops the preview while it processes a shot and restarts it afterwards. The mask bitmap comes
 * from sampleFaceIds by index; it is chosen in a dialog or restored from ExpressionManager on
 * creation.
 */
package com.rendalia.ime.latin.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.rendalia.ime.latin.R;
import com.rendalia.ui.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.CameraSizeChooser;
import unnamed.DisplayUtils;
import unnamed.ExpressionManager;
import unnamed.GuideManager;
import unnamed.ImageUtils;
import unnamed.ItemClickAdapter;
import unnamed.ListUtils;
import unnamed.StatsTracker;

/**
 * 拍照换脸界面
 */


public class StickerMakeActivity extends BaseActivity implements SurfaceHolder.Callback{
    static final Logger logger = LoggerFactory.getLogger("StickerMakeActivity");

    private ImageButton albumButton;
    /**
     * defaultMaskIds, selectedMaskIds and sampleFaceIds are parallel lists filled in onCreate. One
     * index names the unselected icon, the selected icon and the face image of the same mask, so
     * the three must keep the same length and order.
     */
    private ArrayList<Integer> defaultMaskIds;
    private ArrayList<Integer> selectedMaskIds;
    private ImageView maskImage;
    private ArrayList<Integer> sampleFaceIds;

    private SurfaceView surfaceView = null;
    private SurfaceHolder surfaceHolder = null;
    private Camera camera = null;
    /**
     * Set by startCameraPreview and cleared when a shot is being processed or the camera closes;
     * the shutter button acts only while it is true.
     */
    private boolean previewing = false;
    /**
     * -1 until a camera is opened; isFrontCamera and the switch button read it to learn the
     * current facing.
     */
    private int cameraId = -1;
    /**
     * Starts at the index ExpressionManager last stored; onCreate loads the matching face image
     * through selectMask.
     */
    private int selectedMaskIndex = ExpressionManager.getInstance().getSelectedMask();
    /**
     * Owned by this activity: it is replaced in selectMask, which recycles the old one, and
     * recycled in onDestroy.
     */
    private Bitmap maskBitmap;

    /**
     * Receives the JPEG bytes from takePicture and turns them into a masked sticker image.
     */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            logger.info("onPictureTaken: Jpeg: "+ data);

            if (data == null) return;
            // The preview is stopped while the photo is processed. The finally block restarts it
            // on every path inside the try, including the returns below, so the shutter works
            // again afterwards.
            StickerMakeActivity.this.camera.stopPreview();
            previewing = false;
            try {
                StatsTracker.featureEvents.logEmojiCustomPhotoTakeClick();
                Bitmap realPhoto = BitmapFactory.decodeByteArray(data, 0, data.length); // 实际拍摄的头像
                int w = realPhoto.getWidth();
                int h = realPhoto.getHeight();

                // Both factors use the height, so the square crop of side h ends near 200 pixels:
                // for a 1920x1080 JPEG the factor is 200/1080, about 0.185, on each axis.
                float xScale = (float) 200 / h;
                float aScale = (float) 200 / h;

                // 先将高宽调整为保存尺寸
                // 再将(高, 宽, 3)的长方体顺时针旋转90°
                Matrix matrix = new Matrix();
                matrix.postScale(xScale, aScale);
                // setDisplayOrientation only rotates the on-screen preview, so the captured
                // landscape JPEG is turned 90 degrees here to match the portrait view.
                matrix.postRotate(90);

                if (isFrontCamera()) {
                    // Only front-camera shots are flipped, after the rotation; postScale(1, 1) on
                    // the back camera leaves the matrix unchanged.
                    matrix.postScale(1.0f, -1.0f);
                } else {
                    matrix.postScale(1.0f, 1.0f);
                }

                // 中间截取
                int xTrimmed = (w - h )/2;

                // Crops the centre square and applies the scale, rotation and flip in one step;
                // the 1080x1080 example comes out at about 200x200.
                Bitmap processed = Bitmap.createBitmap(realPhoto, xTrimmed, 0,
                        realPhoto.getWidth() - xTrimmed * 2, realPhoto.getHeight(), matrix, true); // 处理后的头像

                // The mask is resized to the processed photo so ImageUtils.maskBitmap combines two
                // images of equal size.
                Bitmap scaledMask = Bitmap.createScaledBitmap(maskBitmap, processed.getWidth(), processed.getHeight(), true);

                // mask预处理完成
                Bitmap maskWithAlpha = ImageUtils.maskBitmap(processed, scaledMask);
                if (maskWithAlpha == null)
                    return;

                // 保存
                File f = ExpressionManager.getInstance().saveBitmap(maskWithAlpha);
                // A null file means nothing was saved, so the result screen is not opened.
                if (f == null) {
                    return;
                }
                // The result screen receives the saved file's absolute path as the img_path extra.
                Intent it = new Intent(StickerMakeActivity.this, StickerMakeResultActivity.class);
                it.putExtra("img_path", f.getAbsolutePath());
                StickerMakeActivity.this.startActivity(it);
            } catch (Throwable e) {
                logger.info("onPictureTaken: Jpeg: ", e);
            } finally {
                StickerMakeActivity.this.camera.startPreview();
                previewing = true;
            }
        }
    };

    /**
     * Scans cameras in index order and returns the first whose facing matches, or -1 when none
     * does; a device with only a back camera gives -1 for CAMERA_FACING_FRONT.
     */
    static int findCameraId(int cameraFacing) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();

        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == cameraFacing)
                return camIdx;
        }

        return -1;
    }

    /**
     * startCameraPreview passes this to autoFocus; the focus result is ignored.
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback(){
        @Override
        public void onAutoFocus(boolean bool, Camera camera) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // closeCamera is harmless here when surfaceDestroyed already closed the camera, because
        // releaseCamera skips a null camera.
        closeCamera();
        recycleBitmap(maskBitmap);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Formats a size as width x height for the logs, for example 1920x1080.
     */
    static String sizeToString(Camera.Size size) {
        if (size == null)
            return "null";
        return size.width  + "x" +size.height;
    }

    static String listToString(List<Camera.Size> sizes) {
        if (sizes == null)
            return "null";
        return sizes.toString();
    }

    /**
     * Sets JPEG capture, picks preview and picture sizes, sets portrait orientation and starts the
     * preview with autofocus; it does nothing while no camera is open.
     */
    private void startCameraPreview() {
        if (camera != null) {
            if (previewing) { // 避免两个预览画面重叠
                camera.stopPreview();
            }
            Camera.Parameters parameters = camera.getParameters();

            parameters.setPictureFormat(ImageFormat.JPEG);
            List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
            List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
            logger.info("supportedPreviewSizes: " + listToString(supportedPreviewSizes));
            logger.info("supportedPictureSizes: " + listToString(supportedPictureSizes));

            int screenWidth = DisplayUtils.getScreenWidth(this);
            // At least 1920 is requested: a 1080-pixel-wide screen gives 1920, and a
            // 2160-pixel-wide screen gives 2160.
            int desiredSize = Math.max(screenWidth, 1920);
            Camera.Size pictureSize = CameraSizeChooser.getInstance().chooseSize(parameters.getSupportedPictureSizes(), screenWidth, desiredSize);
            Camera.Size previewSize = CameraSizeChooser.getInstance().chooseSize(parameters.getSupportedPreviewSizes(), screenWidth, desiredSize);
            parameters.setPreviewSize(previewSize.width, previewSize.height);

            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            logger.info("pictureSize: "+ sizeToString(pictureSize));
            logger.info("previewSize: "+ sizeToString(previewSize));
            camera.setDisplayOrientation(90);
            // The edited parameters take effect only once they are set back on the camera, which
            // must happen before the preview starts.
            camera.setParameters(parameters);
            camera.startPreview();
            camera.autoFocus(autoFocusCallback);
            previewing = true;
        }
    }

    /**
     * Nulling the field and clearing the flag after release stop the shutter and switch handlers
     * from using a released camera.
     */
    void closeCamera() {
        releaseCamera(camera);

        camera = null;
        previewing = false;
    }

    /**
     * Clears the preview callback, stops the preview and releases the device; any exception is
     * printed, so the caller can still drop its reference.
     */
    static void releaseCamera(Camera camera) {
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes the face image for the index and makes it the mask. An index that fails
     * ListUtils.isValidIndex, or a failed decode, leaves the previous mask and selectedMaskIndex
     * unchanged.
     */
    void selectMask(int index) {
        if (ListUtils.isValidIndex(sampleFaceIds, index)) {
            try {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), sampleFaceIds.get(index));
                if (bitmap != null) {
                    // The old mask is recycled only after the new one has decoded, and the
                    // ImageView is switched to the new bitmap right away.
                    recycleBitmap(maskBitmap);
                    maskBitmap = bitmap;
                    maskImage.setImageBitmap(maskBitmap);
                    selectedMaskIndex = index;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null and already-recycled bitmaps are skipped, and anything thrown is swallowed.
     */
    void recycleBitmap(Bitmap bitmap) {
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Throwable e) { // 尽量不Crash
        }
    }

    /**
     * Asks the system for the facing of the current cameraId; returns false while no camera has
     * been opened.
     */
    boolean isFrontCamera() {
        if (cameraId >= 0) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else
            return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setKeyboardEnabled(false);
        setContentView(R.layout.activity_sticker_make);
        surfaceView =  (SurfaceView) findViewById(R.id.surface_view);
        // Keeps the camera surface behind the window so views in the layout can draw over the
        // preview.
        this.surfaceView.setZOrderOnTop(false);
        this.surfaceHolder = this.surfaceView.getHolder();
        this.surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        // Registers this activity for the surface callbacks that drive opening, previewing and
        // closing the camera.
        this.surfaceHolder.addCallback(this);
        this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        maskImage = (ImageView) findViewById(R.id.img_mask);

        defaultMaskIds = new ArrayList<>();
        defaultMaskIds.add(R.drawable.ic_make_face1_default);
        defaultMaskIds.add(R.drawable.ic_make_face2_default);
        defaultMaskIds.add(R.drawable.ic_make_face3_default);
        defaultMaskIds.add(R.drawable.ic_make_face4_default);

        selectedMaskIds = new ArrayList<>();
        selectedMaskIds.add(R.drawable.ic_make_face1_selected);
        selectedMaskIds.add(R.drawable.ic_make_face2_selected);
        selectedMaskIds.add(R.drawable.ic_make_face3_selected);
        selectedMaskIds.add(R.drawable.ic_make_face4_selected);

        sampleFaceIds = new ArrayList<>();
        sampleFaceIds.add(R.drawable.facenew0);
        sampleFaceIds.add(R.drawable.facenew1);
        sampleFaceIds.add(R.drawable.facenew2);
        sampleFaceIds.add(R.drawable.facenew3);

        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StickerMakeActivity.this.finish();
            }
        });

        findViewById(R.id.img_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(StickerMakeActivity.this, PhotoHistoryActivity.class));
                StatsTracker.featureEvents.logEmojiCustomPhotoHistoryClick();
            }
        });

        findViewById(R.id.img_choose_mask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mask picker is built anew on each click: a two-column grid of masks inside
                // an AlertDialog.
                View view1 = getLayoutInflater().inflate(R.layout.layout_head_mask, null);
                RecyclerView rv1 = (RecyclerView) view1.findViewById(R.id.rv_mask);
                GridLayoutManager manager = new GridLayoutManager(StickerMakeActivity.this, 2);
                rv1.setLayoutManager(manager);
                final AlertDialog dialog = new AlertDialog.Builder(StickerMakeActivity.this).create();

                rv1.setAdapter(new MaskAdapter(dialog));

                view1.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                // setContentView comes after show because AlertDialog installs its own layout when
                // first created, which would replace a view set earlier.
                dialog.show();
                dialog.setContentView(view1);
                StatsTracker.featureEvents.logEmojiCustomMaskClick();
            }
        });

        findViewById(R.id.btn_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatsTracker.featureEvents.logEmojiCustomPhotoCameraChangeClick();
                // With a single camera there is nothing to switch to.
                if (Camera.getNumberOfCameras() == 1)
                    return;
                else {
                    if (camera != null) {
                        Camera.CameraInfo info = new Camera.CameraInfo();
                        Camera.getCameraInfo(cameraId, info);
                        // Looks for a camera facing the other way from the current one; when none
                        // exists, the current camera keeps running.
                        int toID = findCameraId(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
                        if (toID >= 0) {
                            // The current camera is released before the other one is opened, since
                            // a camera device can be held by only one Camera object at a time.
                            closeCamera();
                            try {
                                camera = Camera.open(toID);
                                camera.setPreviewDisplay(surfaceHolder);
                                // cameraId is updated only after open and setPreviewDisplay
                                // succeed; on failure the camera is closed and no preview remains.
                                cameraId = toID;
                                startCameraPreview();
                            } catch (Exception e) {
                                closeCamera();
                            }
                        }
                    }
                }
            }
        });

        findViewById(R.id.photoImgBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The shutter acts only while a preview runs on an open camera; exceptions
                    // from takePicture are printed.
                    if (previewing && camera != null) {
                        camera.takePicture(null, null, pictureCallback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        albumButton =(ImageButton) findViewById(R.id.btn_go_album);
        findViewById(R.id.btn_go_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StickerMakeActivity.this, StickerMakeFromAlbumActivity.class));
                StatsTracker.featureEvents.logEmojiCustomMakeFromAlbumClick();
            }
        });

        // The album thumbnail loads off the UI thread; loadDefaultMask ignores the string
        // argument.
        new LoadDefaultMaskTask().execute(""); // 加载默认相册头像
        selectMask(selectedMaskIndex); // 选中上次选中的头像
        GuideManager.getInstance().schedulePutFaceGuide(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int w, int h){
        logger.info("surfaceChanged");
        // surfaceChanged follows surfaceCreated, so the camera opened there is configured and
        // started here; it runs again on each size or format change.
        startCameraPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder){
        try {
            // Prefers the front camera; without one, Camera.open() opens the first back-facing
            // camera and cameraId is recorded as 0.
            int id = findCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);

            if (id >= 0) {
                camera = Camera.open(id);
            } else {
                camera = Camera.open();
            }
            if (camera != null) {
                camera.setPreviewDisplay(surfaceHolder);
                cameraId = id >= 0 ? id : 0;
            }
        }catch(Exception exception) {
            // If opening or binding fails, the camera is released and left null so later handlers
            // skip it.
            closeCamera();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder){
        logger.info("surfaceDestroyed");
        // The camera is released together with its surface; surfaceCreated opens it again when the
        // surface comes back.
        if(camera != null){
            closeCamera();
        }
    }

    /**
     * Lists the masks by index into the parallel id lists; tapping one makes it the selected mask
     * and closes the picker dialog.
     */
    class MaskAdapter extends ItemClickAdapter<MaskAdapter.MaskViewHolder> {
        final AlertDialog dialog;

        public MaskAdapter(AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public int getItemCount() {
            // The count comes from defaultMaskIds, so selectedMaskIds and sampleFaceIds need at
            // least as many entries.
            return defaultMaskIds.size();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public MaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MaskViewHolder(LayoutInflater.from(StickerMakeActivity.this).inflate(R.layout.adapter_head_mask, parent, false));
        }

        public Integer getMaskItem(int pos) {
            return defaultMaskIds.get(pos);
        }

        @Override
        public Object getItemAt(int pos) {
            return getMaskItem(pos);
        }

        @Override
        public void onBindViewHolder(final MaskViewHolder holder, final int position) {
            // The selected position shows its highlighted icon and a checked box; every other
            // position shows the default icon.
            if (position == selectedMaskIndex) {
                holder.imageView.setImageResource(selectedMaskIds.get(position));
                holder.checkBox.setChecked(true);
            } else {
                holder.imageView.setImageResource(defaultMaskIds.get(position));
                holder.checkBox.setChecked(false);
            }

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StickerMakeActivity.this.selectMask(position);
                    ExpressionManager.getInstance().isMaskValid(position);
                    // Rebinds every item so the highlight moves to the new selection.
                    notifyDataSetChanged();
                    StatsTracker.featureEvents.logEmojiCustomMaskChoose(position);
                    dialog.dismiss();
                }
            });
        }

        class MaskViewHolder extends ClickViewHolder {
            private ImageView imageView;
            private CheckBox checkBox;

            public MaskViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.img_head);
                checkBox = (CheckBox) itemView.findViewById(R.id.cb_checked);
            }
        }
    }

    /**
     * 预览相册头像到界面上
     */
    class LoadDefaultMaskTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... param) {
            // Runs on a background thread and fetches the image that
            // ImageUtils.loadLatestGalleryImage returns.
            return loadDefaultMask(param);
        }

        protected Bitmap loadDefaultMask(String[] params) {
            return ImageUtils.loadLatestGalleryImage();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // onPostExecute runs on the UI thread, so the album button can be updated here.
            showMask(bitmap);
        }

        protected void showMask(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null result leaves the button's own image in place.
            if (bitmap != null) {
                albumButton.setImageBitmap(bitmap);
            }
        }
    }
}
