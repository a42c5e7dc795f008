/*
 * Builds a face sticker from a gallery photo. The system image picker opens once in onCreate and
 * again from the album button. onActivityResult loads the picked image through ImageLoader,
 * shrinks it on the app executor and shows it in a TouchImageView under a face mask overlay. A
 * dialog grid backed by MaskAdapter chooses the mask; it calls selectMask, which decodes the
 * matching face drawable into maskBitmap and records selectedMaskIndex. Confirming crops the
 * view's capture to a 200-pixel square, applies the mask, saves the result through
 * ExpressionManager and opens StickerMakeResultActivity with the saved path.
 */
package com.rendalia.ime.latin.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.view.TouchImageView;
import com.rendalia.ui.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import unnamed.ExpressionManager;
import unnamed.ItemClickAdapter;
import unnamed.CustomProgressDialog;
import unnamed.StatsTracker;
import unnamed.ListUtils;
import unnamed.BroadcastUtils;
import unnamed.DisplayUtils;
import unnamed.IoUtils;
import unnamed.ImageUtils;

public class StickerMakeFromAlbumActivity extends BaseActivity {
    /**
     * Request code passed to startActivityForResult for the image picker; onActivityResult
     * compares against the literal 1, so the two must stay equal.
     */
    static final int REQUEST_CODE = 1;

    private ImageButton albumButton;

    private TouchImageView touchImage;
    private ImageView maskImage;
    /**
     * Decoded face drawable for the current mask, owned by this activity. selectMask replaces it
     * and onDestroy recycles it; while it is null the OK button does nothing.
     */
    private Bitmap maskBitmap;

    /**
     * The three lists are parallel by index (0 to 3): the grid icon, the icon shown when checked,
     * and the face drawable used as the real mask. Adding a mask means adding to all three at the
     * same position.
     */
    private ArrayList<Integer> normalMaskIds;
    private ArrayList<Integer> selectedMaskIds;
    private ArrayList<Integer> faceImageIds;
    /**
     * Index into the parallel lists. It starts from the value stored by ExpressionManager, is
     * changed only by a successful selectMask, and is read by MaskAdapter to mark the checked
     * cell.
     */
    private int selectedMaskIndex;

    static final Logger logger = LoggerFactory.getLogger("StickerMakeFromAlbumActivity");

    public StickerMakeFromAlbumActivity() {
        selectedMaskIndex = ExpressionManager.getInstance().getSelectedMask();
    }

    private void initViews() {
        touchImage = (TouchImageView) findViewById(R.id.touchIv);
        maskImage = (ImageView) findViewById(R.id.img_mask);
        albumButton = (ImageButton) findViewById(R.id.btn_go_album);

        normalMaskIds = new ArrayList<>();
        normalMaskIds.add(R.drawable.ic_make_face1_default);
        normalMaskIds.add(R.drawable.ic_make_face2_default);
        normalMaskIds.add(R.drawable.ic_make_face3_default);
        normalMaskIds.add(R.drawable.ic_make_face4_default);
        selectedMaskIds = new ArrayList<>();
        selectedMaskIds.add(R.drawable.ic_make_face1_selected);
        selectedMaskIds.add(R.drawable.ic_make_face2_selected);
        selectedMaskIds.add(R.drawable.ic_make_face3_selected);
        selectedMaskIds.add(R.drawable.ic_make_face4_selected);

        faceImageIds = new ArrayList<>();
        faceImageIds.add(R.drawable.facenew0);
        faceImageIds.add(R.drawable.facenew1);
        faceImageIds.add(R.drawable.facenew2);
        faceImageIds.add(R.drawable.facenew3);

        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.img_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StickerMakeFromAlbumActivity.this, PhotoHistoryActivity.class);
                startActivity(intent);
                StatsTracker.featureEvents.logEmojiCustomPhotoHistoryClick();
            }
        });
        findViewById(R.id.img_choose_mask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsTracker.featureEvents.logEmojiCustomMaskClick();
                // Builds the mask picker afresh on each click as a two-column grid. The adapter
                // gets the dialog so that a cell click can dismiss it.
                View dialogView = getLayoutInflater().inflate(R.layout.layout_head_mask, null);
                RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.rv_mask);
                recyclerView.setLayoutManager(new GridLayoutManager(StickerMakeFromAlbumActivity.this, 2));
                final AlertDialog dialog = new AlertDialog.Builder(StickerMakeFromAlbumActivity.this).create();
                recyclerView.setAdapter(new MaskAdapter(dialog));

                dialogView.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // setContentView comes after show() because AlertDialog installs its own layout
                // when first shown, and that layout would otherwise replace dialogView.
                dialog.show();
                dialog.setContentView(dialogView);
            }
        });
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, REQUEST_CODE);
                StatsTracker.featureEvents.logEmojiCustomAlbumOpenClick();
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    StatsTracker.featureEvents.logEmojiCustomPhotoGoMakeClick();
                    // No mask has been decoded, so there is nothing to combine with the photo.
                    if (maskBitmap == null) {
                        return;
                    }
                    Bitmap clipBitmap = touchImage.captureBitmap();

                    int width = clipBitmap.getWidth();
                    int height = clipBitmap.getHeight();
                    // The output width is fixed at 200 pixels, and both scale factors are derived
                    // from the capture's width alone.
                    int targetWidth = 200;
                    Matrix matrix = new Matrix();
                    float scaleWidth = ((float) targetWidth) / width;
                    float scaleHeight = ((float) targetWidth) / width;
                    matrix.postScale(scaleWidth, scaleHeight);
                    // Crop the vertical middle to a square and scale it to the target width
                    int startY = (height - width) / 2;
                    // For example, a 400x600 capture gives a scale of 0.5 and startY = 100. The
                    // source region is then 400x400 from y = 100, and the result is a 200x200
                    // bitmap.
                    clipBitmap = Bitmap.createBitmap(clipBitmap, 0, startY, clipBitmap.getWidth(),
                            clipBitmap.getHeight() - 2 * startY, matrix, true);
                    // The mask is stretched to the cropped bitmap's exact size before
                    // ImageUtils.maskBitmap combines the two. A null result aborts without opening
                    // the result screen.
                    clipBitmap = ImageUtils.maskBitmap(clipBitmap, Bitmap.createScaledBitmap(maskBitmap,
                            clipBitmap.getWidth(), clipBitmap.getHeight(), true));
                    if (clipBitmap == null) {
                        return;
                    }

                    // The result screen is opened only when saving returned a file. Its absolute
                    // path travels in the "img_path" extra.
                    File saved = ExpressionManager.getInstance().saveBitmap(clipBitmap);
                    if (saved != null) {
                        Intent intent = new Intent(StickerMakeFromAlbumActivity.this, StickerMakeResultActivity.class);
                        intent.putExtra("img_path", saved.getAbsolutePath());
                        startActivity(intent);
                    }
                } catch (Throwable e) {
                    logger.warn("startActivity", e);
                }
            }
        });
    }

    /**
     * Indexes outside faceImageIds are ignored. The old mask is recycled only after the new
     * drawable decodes, so a failed decode leaves the previous mask, overlay and index untouched.
     */
    void selectMask(int index) {
        if (!ListUtils.isValidIndex(faceImageIds, index)) {
            return;
        }
        try {
            Bitmap faceBitmap = BitmapFactory.decodeResource(getResources(), faceImageIds.get(index));
            if (faceBitmap != null) {
                recycleBitmap(maskBitmap);
                maskBitmap = faceBitmap;
                maskImage.setImageBitmap(maskBitmap);
                selectedMaskIndex = index;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call with null or an already recycled bitmap. Any exception from recycle() is
     * swallowed, which lets onDestroy call it unconditionally.
     */
    void recycleBitmap(Bitmap bitmap) {
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Throwable e) {
            //Ignore
        }
    }

    /**
     * Receives a scaled bitmap on the main thread once loadScaledBitmap finishes.
     */
    interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * Created while the activity is constructed, so the handler is bound to the main looper.
     * Callbacks posted through it may therefore touch views.
     */
    Handler mainHandler = new Handler();

    /**
     * Scales on the app executor and posts the result to mainHandler. When target is 0 the height
     * becomes dpToPx(56) and the width keeps the aspect ratio. Any other target fixes the width at
     * 480, so a 1200x900 bitmap becomes 480x360, with integer division truncating. If scaling
     * throws OutOfMemoryError, it is reported through BroadcastUtils and the callback is never
     * called.
     */
    void loadScaledBitmap(final Bitmap bitmap, final int target, final BitmapCallback callback) {
        MainApp.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (target == 0) {
                    try {
                        final Bitmap ret = Bitmap.createScaledBitmap(bitmap,
                                bitmap.getWidth() * DisplayUtils.dpToPx(56) / bitmap.getHeight(), DisplayUtils.dpToPx(56), true);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onBitmapReady(ret);
                            }
                        });
                    } catch (OutOfMemoryError error) {
                        BroadcastUtils.onOutOfMemory(error);
                    }
                } else {
                    try {
                        final Bitmap ret = Bitmap.createScaledBitmap(bitmap, 480,
                                bitmap.getHeight() * 480 / bitmap.getWidth(), true);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onBitmapReady(ret);
                            }
                        });
                    } catch (OutOfMemoryError error) {
                        BroadcastUtils.onOutOfMemory(error);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The spinner is shown before the result is checked, so each exit path below must dismiss
        // it.
        final CustomProgressDialog mProgDialog = new CustomProgressDialog(StickerMakeFromAlbumActivity.this);
        mProgDialog.setIndeterminate(false);
        mProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgDialog.setCancelable(true);
        mProgDialog.show();

        // A cancelled pick, missing data or a different request code closes the whole screen. This
        // applies to the picker opened in onCreate as well as the one opened from the album
        // button.
        if (requestCode != 1 || resultCode != RESULT_OK || data == null) {
            finish();
            mProgDialog.dismiss();
            return;
        }
        try {
            Uri imageUri = data.getData();
            String[] columns = {MediaStore.Images.Media.DATA};
            // Resolves the picked content URI to a file path through the MediaStore DATA column.
            // When the resolver returns no cursor, the URI's own path is used instead.
            Cursor cursor = getContentResolver().query(imageUri, columns, null, null, null);
            String mImageUri;
            if (cursor != null) {
                try {
                    // An empty cursor dismisses the spinner but leaves the activity open with its
                    // current image.
                    if (!cursor.moveToFirst()) {
                        mProgDialog.dismiss();
                        return;
                    }
                    int columnIndex = cursor.getColumnIndex(columns[0]);
                    String picturePath = cursor.getString(columnIndex);
                    mImageUri = "file://" + picturePath;
                    cursor.close();
                } finally {
                    // The cursor is closed quietly in finally as well, so it is released even on
                    // the early return or when reading the column throws.
                    IoUtils.closeQuietly((Object) cursor);
                }
            } else {
                mImageUri = "file://" + imageUri.getPath();
            }

            if (mImageUri != null) {
                // The image is decoded as RGB_565, which uses two bytes per pixel, and is cached
                // in memory and on disk.
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                ImageLoader.getInstance().loadImage(mImageUri, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // A thumbnail scaled to a 56 dp height replaces the album button's icon,
                        // so the button previews the current photo.
                        loadScaledBitmap(loadedImage, 0, new BitmapCallback() {
                            @Override
                            public void onBitmapReady(Bitmap bitmap) {
                                albumButton.setImageBitmap(bitmap);
                            }
                        });

                        // Images up to 800 pixels tall are rescaled to a width of 480 in the
                        // background before being shown. Taller images go straight into the view
                        // unscaled.
                        if (loadedImage.getHeight() <= 800) {
                            loadScaledBitmap(loadedImage, 1, new BitmapCallback() {
                                @Override
                                public void onBitmapReady(Bitmap bitmap) {
                                    touchImage.setBitmap(bitmap);
                                    touchImage.setFocused(false);
                                    touchImage.setVisibility(View.VISIBLE);
                                    touchImage.invalidate();
                                }
                            });
                        } else {
                            touchImage.setBitmap(loadedImage);
                            touchImage.setFocused(false);
                            touchImage.setVisibility(View.VISIBLE);
                            touchImage.invalidate();
                        }
                        // The spinner is dismissed as soon as loading completes, without waiting
                        // for either scaled bitmap to arrive.
                        mProgDialog.dismiss();
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
            mProgDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarVisible(false);
        setContentView(R.layout.activity_sticker_make_from_album);
        // initViews must run before selectMask, because selectMask reads faceImageIds and
        // maskImage, which initViews creates.
        initViews();
        selectMask(selectedMaskIndex);
        // The picker opens immediately, so the screen starts by choosing a photo. Cancelling that
        // pick finishes the activity through onActivityResult.
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, REQUEST_CODE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycleBitmap(maskBitmap);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Grid adapter for the mask dialog. It draws each cell from the parallel drawable lists and
     * marks the cell matching selectedMaskIndex as checked.
     */
    class MaskAdapter extends ItemClickAdapter<MaskAdapter.MaskViewHolder> {
        final AlertDialog dialog;

        public MaskAdapter(AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public int getItemCount() {
            // The cell count follows normalMaskIds, so selectedMaskIds and faceImageIds need at
            // least as many entries for binding and selection to work.
            return normalMaskIds.size();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public MaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MaskViewHolder(
                    LayoutInflater.from(StickerMakeFromAlbumActivity.this).inflate(R.layout.adapter_head_mask,
            parent, false));
        }

        public Integer getNormalIcon(int position) {
            return normalMaskIds.get(position);
        }

        @Override
        public Object getItemAt(int position) {
            return getNormalIcon(position);
        }

        @Override
        public void onBindViewHolder(MaskViewHolder holder, final int position) {
            // Only the selected cell shows its "selected" drawable and a checked box. Every other
            // cell shows its normal icon.
            if (position == selectedMaskIndex) {
                holder.icon.setImageResource(selectedMaskIds.get(position));
                holder.checkBox.setChecked(true);
            } else {
                holder.icon.setImageResource(normalMaskIds.get(position));
                holder.checkBox.setChecked(false);
            }

            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // selectMask updates the overlay and selectedMaskIndex. notifyDataSetChanged
                    // then rebinds the cells so the checked state follows the new index, even
                    // though the dialog has already been dismissed.
                    selectMask(position);
                    ExpressionManager.getInstance().isMaskValid(position);

                    dialog.dismiss();
                    StatsTracker.featureEvents.logEmojiCustomMaskChoose(position);
                    notifyDataSetChanged();
                }
            });
        }

        class MaskViewHolder extends ItemClickAdapter.ClickViewHolder {
            private ImageView icon;
            private CheckBox checkBox;

            public MaskViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.img_head);
                checkBox = (CheckBox) itemView.findViewById(R.id.cb_checked);
            }
        }
    }
}
