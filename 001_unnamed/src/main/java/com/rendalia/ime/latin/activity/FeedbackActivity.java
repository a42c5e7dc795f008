/*
 * Runs a feedback form with a text field, an email field and a grid of screenshots picked from the
 * gallery. The grid adapter's bitmap list holds a fixed add tile at slot 0, and the code indexes
 * the parallel path list at position minus one, so each add, replace and delete touches bitmaps[k]
 * and names[k-1] together. Grid taps launch the image picker with request code 1, and
 * onActivityResult decodes a small thumbnail into the chosen slot. On submit the activity finishes
 * at once, while SubmitFeedbackTask re-decodes each stored path in the background and hands the
 * compressed payloads to submitFeedback for the asynchronous upload.
 */
package com.rendalia.ime.latin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rendalia.ime.latin.R;
import com.rendalia.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import unnamed.FeedbackImageAdapter;
import unnamed.FeedbackRequest;
import unnamed.FeedbackResponse;
import unnamed.ImagePayload;
import unnamed.ConfigStatus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import unnamed.ImeApiUtils;
import unnamed.ImeServiceClient;
import unnamed.BroadcastUtils;
import unnamed.MessageDialog;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import unnamed.StringUtils;

public class FeedbackActivity extends BaseActivity {
    static final Logger logger = LoggerFactory.getLogger("FeedBackActivity");

    private EditText contentEditText;
    private Button submitButton;
    private TextView pictureLimitedText;
    private EditText emailEditText;
    /**
     * The grid listeners, onActivityResult and SubmitFeedbackTask all share this adapter.
     * initImageAdapter creates it, and onCreate calls that after initViews, so the listeners can
     * reach it only once the grid has an adapter.
     */
    FeedbackImageAdapter imageAdapter;
    private GridView screenShotGrid;

    /**
     * Holds the grid position of the last tapped tile and is read when the picker returns. A value
     * of 0 means the add tile and appends a picture; any other value replaces the picture at that
     * slot. Each tap overwrites it before the picker is launched.
     */
    int replaceIndex = 0;

    /**
     * Inflates the layout and wires the grid, the back button and submit. It must run before
     * initImageAdapter, which sets the adapter on screenShotGrid.
     */
    private void initViews() {
        try {
            setContentView(R.layout.activity_feedback);
            pictureLimitedText = (TextView) findViewById(R.id.tv_picture_limited);
            emailEditText = (EditText) findViewById(R.id.et_email);
            emailEditText.setHintTextColor(getResources().getColor(R.color.light2gray));
            screenShotGrid = (GridView) findViewById(R.id.gv_screen_shot);
            screenShotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    pictureLimitedText.setVisibility(View.GONE);
                    // The count includes the add tile, so a count of 4 or more means the picture
                    // limit is reached. Tapping the add tile then only shows a notice, while
                    // tapping an existing picture still lets it be replaced.
                    if (imageAdapter.getCount() >= 4 && i == 0) {
                        final View v = LayoutInflater.from(FeedbackActivity.this).inflate(R.layout.layout_confirm_dialog, null);
                        final AlertDialog dialog = new AlertDialog.Builder(FeedbackActivity.this).create();
                        TextView title = (TextView) v.findViewById(R.id.tv_title);
                        title.setText(getString(R.string.lbl_tips));
                        TextView msg = (TextView) v.findViewById(R.id.tv_message);
                        msg.setText(getString(R.string.lbl_submit_limit));
                        Button button = (Button) v.findViewById(R.id.btn_positive);
                        button.setText(getString(R.string.lbl_confirm));
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        // The custom view is set after show() because an AlertDialog installs its
                        // own content when it is first shown, which would replace a view set
                        // earlier.
                        dialog.show();
                        dialog.setContentView(v);
                    } else {
                        replaceIndex = i;
                        Intent intent =
                                new Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // Request code 1 is the only code onActivityResult acts on.
                        startActivityForResult(intent, 1);
                    }
                }
            });

            screenShotGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                    // Position 0 is the add tile and cannot be deleted; returning false leaves
                    // that long press unconsumed.
                    if (i != 0) {
                        final MessageDialog dialog = new MessageDialog(FeedbackActivity.this);
                        dialog.setTitle(R.string.lbl_tips);
                        dialog.setMessage(R.string.lbl_delete_confirm);
                        dialog.setPositiveButton(R.string.lbl_confirm, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // Bitmap i and path i-1 are the same picture, so both are
                                    // removed to keep the lists aligned. Example: deleting the
                                    // second picture at i=2 removes bitmaps[2] and names[1].
                                    imageAdapter.getBitmaps().remove(i);
                                    imageAdapter.getNames().remove(i - 1);
                                    imageAdapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                    // A size of 1 means only the add tile is left, so the limit
                                    // hint hidden by the first tap is shown again.
                                    if(imageAdapter.getBitmaps().size()==1){
                                        pictureLimitedText.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    if (e!=null)
                                    e.printStackTrace();
                                }
                            }
                        });
                        dialog.setNegativeButton(R.string.lbl_cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        return true;
                    }
                    return false;
                }
            });

            contentEditText = (EditText) findViewById(R.id.et_content);
            contentEditText.setHintTextColor(getResources().getColor(R.color.light2gray));
            // Right-aligns both inputs when the UI language code ends with "ar".
            if (this.getResources().getConfiguration().locale.getLanguage().endsWith("ar")) {
                contentEditText.setGravity(Gravity.TOP | Gravity.RIGHT);
                emailEditText.setGravity(Gravity.TOP | Gravity.RIGHT);
            }
            TextView titleTextView = (TextView) findViewById(R.id.txt_title);
            titleTextView.setText(getString(R.string.lbl_feedback));
            LinearLayout backButton = (LinearLayout) findViewById(R.id.layout_back);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            submitButton = (Button) findViewById(R.id.btn_feedback);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Submission needs text or at least one picture, and in either case a
                        // valid email.
                        if (!StringUtils.isEmpty(contentEditText.getText().toString()) || imageAdapter.getNames().size() != 0) {
                            if (!StringUtils.isValidEmail(emailEditText.getText().toString())) {
                                emailEditText.requestFocus();
                                Toast.makeText(FeedbackActivity.this,
                                        getString(R.string.lbl_input_email),
                                        Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                // The upload outlives the screen. The task decodes the stored
                                // paths off the main thread, then submitFeedback reads the content
                                // and email fields. The success toast therefore appears before any
                                // server reply, and failures only reach the log.
                                new SubmitFeedbackTask().execute(imageAdapter.getNames());
                                Toast.makeText(FeedbackActivity.this,
                                        getString(R.string.lbl_submit_success),
                                        Toast.LENGTH_SHORT)
                                        .show();
                                finish();

                            }
                        } else {
                            contentEditText.requestFocus();
                            Toast.makeText(FeedbackActivity.this,
                                    getString(R.string.lbl_cannot_empty),
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } catch (Exception e) {
                        if (e != null)
                            e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        if (e != null)
                            e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            if (e != null)
                e.printStackTrace();
        }
    }

    /**
     * Builds the request from the current text fields and the decoded images and sends it without
     * blocking. The callback only logs a failed call or a non-success result code; nothing is
     * shown to the user.
     */
    private void submitFeedback(Vector<ImagePayload> images) {
        FeedbackRequest request = new FeedbackRequest();
        // Params
        request.setCommonParams(ImeApiUtils.buildCommonParams());
        // Feedback Content
        request.setContent(contentEditText.getText().toString());
        request.setEmail(emailEditText.getText().toString());
        request.setImages(images);
        ImeServiceClient.ResponseCallback<FeedbackResponse> callback = new ImeServiceClient.ResponseCallback<FeedbackResponse>() {
            @Override
            public void onFailure(int statusCode, String message, Map<String, List<String>> headers, Throwable throwable) {
                super.onFailure(statusCode, message, headers, throwable);

                logger.error("feedback:" + message);
            }

            @Override
            public void onSuccess(FeedbackResponse response, Map<String, List<String>> headers) {
                if (!ImeApiUtils.isResultCode(response, ConfigStatus.SUCCESS)) {
                    logger.error("feedback:" + response.getResult().getMessage());
                }
            }
        };

        ImeServiceClient.getInstance().sendFeedbackAsync(request, callback);
    }

    /**
     * Finds a decode divisor from the bounds already stored in options. lowerBound is the smallest
     * factor that brings width×height under maxNumOfPixels; upperBound is the largest factor that
     * keeps both sides at least minSideLength. A value of -1 disables either limit, and 128 is the
     * upper bound when there is no side limit. Example: a 4000×3000 image with a 25600-pixel cap
     * gives ceil(sqrt(12000000/25600)) = ceil(21.65) = 22, and with upperBound 128 the method
     * returns 22.
     */
    private int computeRawSampleSize(BitmapFactory.Options options,
                                     int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
                Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        // When the two limits conflict, the pixel cap wins, giving the smaller bitmap.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) &&
                (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Seeds the bitmap list with the add tile so it sits at position 0, the slot every grid
     * listener treats as the add button.
     */
    private void initImageAdapter() {
        try {
            List<Bitmap> bitmaps = new ArrayList<Bitmap>();
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.expression_add);
            bitmaps.add(bitmap);
            imageAdapter = new FeedbackImageAdapter(this, bitmaps);
            screenShotGrid.setAdapter(imageAdapter);
        } catch (Exception e) {
            if (e != null)
                e.printStackTrace();
        }
    }

    /**
     * Rounds the raw factor: up to 8 it becomes the next power of two, and above 8 the next
     * multiple of 8. Continuing the example above, 22 becomes (22+7)/8*8 = 24, and a raw 6 becomes
     * 8.
     */
    public int calculateSampleSize(BitmapFactory.Options options,
                                   int minSideLength, int maxNumOfPixels) {
        int initialSize = computeRawSampleSize(options, minSideLength,
                maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful pick with data from the request-code-1 picker; a cancelled
        // pick leaves the grid unchanged.
        if (requestCode == 1
                && resultCode == Activity.RESULT_OK && data != null) {
            try {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                // Without a cursor, the path comes from the URI itself and the image loads
                // asynchronously at 160×160 in RGB_565. The slot is updated in the listener, so
                // the grid refreshes only when that load completes.
                if (cursor == null) {
                    final String path = "file://" + selectedImage.getPath();
                    ImageSize targetSizeView = new ImageSize(160, 160);
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build();

                    ImageLoader.getInstance().loadImage(path, targetSizeView, options,
                            new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view,
                                                              Bitmap loadedImage) {
                                    super.onLoadingComplete(imageUri, view, loadedImage);
                                    // replaceIndex is read when the load finishes, not when the
                                    // pick returned.
                                    if (replaceIndex != 0) {
                                        imageAdapter.getBitmaps().set(replaceIndex, loadedImage);
                                        imageAdapter.getNames().set(replaceIndex - 1, selectedImage.getPath());
                                    } else {
                                        imageAdapter.getBitmaps().add(loadedImage);
                                        imageAdapter.getNames().add(selectedImage.getPath());
                                    }
                                    imageAdapter.notifyDataSetChanged();
                                }
                            });
                } else {
                    String picturePath;
                    try {
                        // Reads the file path from the first row of the DATA column; the finally
                        // block closes the cursor even if that read throws.
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        picturePath = cursor.getString(columnIndex);
                    } finally {
                        cursor.close();
                    }

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass reads only the dimensions that calculateSampleSize needs; the
                    // second pass decodes for real with the factor set.
                    options.inJustDecodeBounds = true;

                    BitmapFactory.decodeFile(picturePath, options);
                    // 256*100 caps the thumbnail at 25600 pixels; the upload task later decodes
                    // the same path again with a larger cap.
                    options.inSampleSize = calculateSampleSize(options, -1, 256 * 100);
                    options.inJustDecodeBounds = false;

                    try {
                        Bitmap bm = BitmapFactory.decodeFile(picturePath, options);
                        // A file that cannot be decoded leaves the slot lists untouched and skips
                        // the refresh.
                        if (bm == null) {
                            return;
                        }
                        if (replaceIndex != 0) {
                            imageAdapter.getBitmaps().set(replaceIndex, bm);
                            imageAdapter.getNames().set(replaceIndex - 1, picturePath);
                        } else {
                            imageAdapter.getBitmaps().add(bm);
                            imageAdapter.getNames().add(picturePath);
                        }
                    } catch (OutOfMemoryError e) {
                        if (e != null)
                            e.printStackTrace();
                    }
                    imageAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                if (e != null)
                    e.printStackTrace();
            } catch (OutOfMemoryError e) {
                if (e != null)
                    e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initImageAdapter();
    }

    /**
     * Moves image decoding off the main thread: doInBackground builds the payloads, and
     * onPostExecute passes them to submitFeedback on the main thread. The task reads the paths
     * from imageAdapter, not from its argument.
     */
    class SubmitFeedbackTask extends AsyncTask<List<String>, Long, Vector<ImagePayload>> {
        protected Vector<ImagePayload> decodeImages(List<String>... args) {
            Vector<ImagePayload> images = new Vector<ImagePayload>();

            try {
                if (imageAdapter != null && imageAdapter.getNames() != null) {
                    List<String> localPics = imageAdapter.getNames();
                    // Each path is decoded again from its file, so the upload gets a larger copy
                    // than the grid thumbnail. 256*1500 caps it at 384000 pixels; for example, a
                    // 4000×3000 image gives a raw factor of 6, rounded to 8.
                    for (String path : localPics) {

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;

                        BitmapFactory.decodeFile(path, options);
                        options.inSampleSize = calculateSampleSize(options, -1, 256 * 1500);
                        options.inJustDecodeBounds = false;
                        Bitmap bm = BitmapFactory.decodeFile(path, options);
                        // Undecodable files are skipped, so the payload can hold fewer images than
                        // there are paths. An exception stops the loop and returns the images
                        // built so far.
                        if (bm == null) {
                            continue;
                        }
                        ImagePayload img = new ImagePayload();
                        byte[] data = BroadcastUtils.compressBitmap(bm);
                        long size = data.length;
                        img.setData(data);
                        images.add(img);
                    }
                }
            } catch (Exception e) {
                logger.error("feedback images", e);
            }
            return images;
        }

        @Override
        protected Vector<ImagePayload> doInBackground(List<String>... args) {
            return decodeImages(args);
        }

        protected void publishResult(Vector<ImagePayload> images) {
            // Calls the base onPostExecute before sending.
            super.onPostExecute(images);
            submitFeedback(images);
        }

        @Override
        protected void onPostExecute(Vector<ImagePayload> imagePayloads) {
            publishResult(imagePayloads);
        }
    }
}
