/*
 * Shows one image full screen without a title bar. onCreate reads the path extra and closes at
 * once if it is empty; otherwise it decodes a downscaled bitmap into the ImageView. Any touch
 * closes the screen.
 */
package com.rendalia.ime.latin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.rendalia.ime.latin.R;
import com.rendalia.ui.activity.BaseActivity;

import unnamed.ImageUtils;
import unnamed.IntentExtras;

public class ImgPreViewActivity extends BaseActivity{
    public static final String IMG_PATH = "image_path";

    private String imagePath;
    private ImageView previewImageView;

    private void loadPreviewImage() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The decoder receives the extra minus its first six characters, and both the bounds
            // pass and the real decode use that same string.
            String realPath = imagePath.substring(6);
            BitmapFactory.decodeFile(realPath, options);

            // Pixel cap is 921600. The factor comes from ImageUtils rather than this file.
            options.inSampleSize = ImageUtils.calculateSampleSize(options, -1, 1024 * 900);
            options.inJustDecodeBounds = false;

            // The catch takes any Throwable, so an unreadable file or an OutOfMemoryError leaves
            // the view empty instead of crashing.
            Bitmap bitmap = BitmapFactory.decodeFile(realPath, options);
            previewImageView.setImageBitmap(bitmap);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flags are set before any content is added, which
        // requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setDefaultStyleEnabled(false);
        setContentView(R.layout.collect_img_preview);
        previewImageView = (ImageView) findViewById(R.id.collect_prev_img);
        Intent intent = getIntent();
        if (intent != null) {
            imagePath = IntentExtras.getStringExtra(intent, IMG_PATH);
        }

        if (TextUtils.isEmpty(imagePath)) {
            finish();
        } else {
            loadPreviewImage();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch event, including the first down event, ends the preview.
        finish();
        return super.onTouchEvent(event);
    }
}
