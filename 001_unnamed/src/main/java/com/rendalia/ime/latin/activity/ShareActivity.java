/*
 * Shares a local file as a Facebook video. onCreate reads the "path" extra, turns it into a URI
 * string through ExpContentProvider.ContentUriHelper and wraps it in ShareVideoContent. It opens
 * the share dialog when the dialog can show that content; otherwise it shows a send error through
 * ThirdExpSendHelper and finishes. start() is the entry point that packs the path into the intent.
 * Back, a touch on the activity and onStop all finish it, so it does not stay behind once the user
 * leaves the share flow.
 */
package com.rendalia.ime.latin.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.keyboard.emoji.ExpContentProvider;
import com.rendalia.ime.latin.R;
import com.rendalia.ui.activity.BaseActivity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.IntentExtras;
import unnamed.ThirdExpSendHelper;

public class ShareActivity extends BaseActivity {
    Logger logger = LoggerFactory.getLogger("ShareActivity");
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_dialog);
        loadingView = findViewById(R.id.shar_loading_pb);
        // An empty or absent path leaves nothing to share, so the activity closes before any
        // dialog is built.
        final String filePath = IntentExtras.getStringExtra(getIntent(), "path");
        if (TextUtils.isEmpty(filePath)) {
            finish();
            return;
        }
        // onCreate already runs on the UI thread, so runOnUiThread executes this runnable
        // immediately rather than posting it.
        runOnUiThread(new Runnable() {
            String path = filePath;

            @Override
            public void run() {
                try {
                    if (isFinishing()) return;

                    ShareDialog dialog = new ShareDialog(ShareActivity.this);
                    // Each outcome this callback handles ends the activity; the isFinishing check
                    // avoids calling finish a second time.
                    dialog.registerCallback(CallbackManager.Factory.create(), new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onCancel() {
                            logger.debug("share cacnel:");
                            if (!isFinishing())
                                finish();
                        }

                        @Override
                        public void onError(FacebookException shareError) {
                            logger.debug("share error:"+shareError.toString());
                            if (!isFinishing())
                                finish();
                        }

                        @Override
                        public void onSuccess(Sharer.Result shareResultData) {
                            logger.debug("share success:"+shareResultData);
                            if (!isFinishing())
                                finish();
                        }
                    });

                    // The raw file path becomes a URI string from the app's content provider
                    // helper, which Uri.parse then turns into the video's local URL.
                    String path1 = ExpContentProvider.ContentUriHelper.buildUriString(ShareActivity.this, path);
                    ShareVideo share = new ShareVideo.Builder().setLocalUrl(Uri.parse(path1)).build();
                    ShareVideoContent p = new ShareVideoContent.Builder().setVideo(share).build();

                    // canShow reports whether the share dialog can present this video content; if
                    // not, the user sees the send error and the activity closes.
                    if (dialog.canShow(p)) {
                        logger.debug("can show share video");
                        ShareDialog.show(ShareActivity.this, p);
                    } else {
                        ThirdExpSendHelper.showSendError(MainApp.getInstance());
                        if (!isFinishing())
                            finish();
                        logger.debug("can't show share video");
                    }
                } catch (Exception e) {
                    logger.debug(e.toString());
                }
            }
        });
    }

    public static void start(Context context, String path) {
        Intent intent = new Intent();
        intent.setClass(context, ShareActivity.class);
        // NEW_TASK lets callers pass a non-Activity context; SINGLE_TOP reuses an instance already
        // on top of the task instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("path", path);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once the activity is no longer visible, for example when another screen covers it, the
        // loading view is hidden and the activity finishes.
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
        if (!isFinishing())
            finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity itself rather than being consumed by a view closes
        // it.
        finish();
        return super.onTouchEvent(event);
    }



}
