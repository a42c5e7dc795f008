/*
 * Builds the put-face guide after the delayed post from GuideManager.schedulePutFaceGuide. It
 * finds the img_mask view, inflates the put-face panel with its single hint text hidden, and gives
 * it to GuideManager to show and to dismiss on tap. No click action is bound, so tapping the panel
 * is the only way to complete this guide. Positioning and the bounce come from
 * PutFaceLayoutRunnable on layout passes.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rendalia.ime.latin.R;

class PutFaceGuideRunnable implements Runnable {
    final GuideManager guideManager;
    final Activity activity;

    PutFaceGuideRunnable(GuideManager guideManager, Activity activity) {
        this.guideManager = guideManager;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // The activity may have started finishing during the 500 ms delay.
            if (!GuideManager.isActivityAlive(activity))
                return;

            ViewGroup rootView = (ViewGroup) activity
                    .findViewById(android.R.id.content);
            if (rootView == null)
                return;
            View faceMaskView = rootView.findViewById(
                    R.id.img_mask);

            // Without the mask view the guide is skipped and stays unmarked for a later attempt.
            if (faceMaskView == null)
                return;
            ViewGroup panel = (ViewGroup) LayoutInflater.from(activity)
                    .inflate(R.layout.layout_guide_sticker_put_face, rootView,
                            false);

            View guideText = panel.findViewById(R.id.txt_hint);
            // Only the text is hidden; this layout has no hint image.
            AnimationUtil.setAlphasAndVisibility(0.0f, guideText);

            GlobalLayoutWaiter waiter = new GlobalLayoutWaiter(faceMaskView,
                    new PutFaceLayoutRunnable(this, guideText, panel, faceMaskView));
            PutFaceLayoutListener layoutListener = new PutFaceLayoutListener(this, waiter);

            guideManager.addGuidePanel(rootView, panel, faceMaskView, GuideManager.KEY_SHOW_GUIDE_STICKER_PUT_FACE, layoutListener);
            guideManager.bindDismissOnTouch(rootView, panel, faceMaskView, GuideManager.KEY_SHOW_GUIDE_STICKER_PUT_FACE, layoutListener);

        } catch (Exception e) {
            // Failures are logged and the guide is left unmarked.
            GuideManager.LOG.warn("checkShowGuideStickerPutFace: ", e);
        }
    }

}
