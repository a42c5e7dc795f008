/*
 * Builds the make-sticker guide when the delayed post from GuideManager.scheduleMakeStickerGuide
 * fires. It finds the img_make_sticker button in the activity's content view and inflates the
 * guide panel with its hint text and image hidden. It then registers the panel with GuideManager
 * for display and tap-to-dismiss, and binds a tap on the hint image that runs the caller's
 * listener. A MakeStickerLayoutRunnable, run through MakeStickerLayoutListener on layout passes,
 * places and animates the hints.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rendalia.ime.latin.R;

class MakeStickerGuideRunnable implements Runnable {

    final View.OnClickListener listener;
    final Activity activity;
    final GuideManager guideManager;

    public MakeStickerGuideRunnable(GuideManager manager, Activity activity, View.OnClickListener listener) {
        this.guideManager = manager;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // Checked at run time because the activity can start finishing during the GUIDE_DELAY
            // wait.
            if (!GuideManager.isActivityAlive(activity))
                return;

            ViewGroup rootView = (ViewGroup) activity
                    .findViewById(android.R.id.content);
            if (rootView == null)
                return;
            View addStickerButton = rootView.findViewById(
                    R.id.img_make_sticker);

            // No button means no target; the guide is skipped without being marked, so a later
            // schedule retries.
            if (addStickerButton == null)
                return;
            // rootView supplies layout params only; addGuidePanel does the attaching.
            ViewGroup stickerLayout = (ViewGroup) LayoutInflater.from(activity)
                    .inflate(R.layout.layout_guide_sticker_make, rootView, false);

            View textGuide = stickerLayout.findViewById(R.id.txt_hint);
            View imageGuide = stickerLayout.findViewById(R.id.img_hint);
            // Both hints stay hidden until the first positioning pass, so they never flash at
            // their default spot.
            AnimationUtil.setAlphasAndVisibility(0.0f, textGuide, imageGuide);

            GlobalLayoutWaiter waiter = new GlobalLayoutWaiter(addStickerButton, new MakeStickerLayoutRunnable(this, textGuide, imageGuide, stickerLayout, addStickerButton));
            MakeStickerLayoutListener layoutListener = new MakeStickerLayoutListener(this, waiter);

            guideManager.addGuidePanel(rootView, stickerLayout, addStickerButton, GuideManager.KEY_SHOW_GUIDE_STICKER_MAKE, layoutListener);
            guideManager.bindDismissOnTouch(rootView, stickerLayout, addStickerButton, GuideManager.KEY_SHOW_GUIDE_STICKER_MAKE, layoutListener);
            // The hint image, not the anchor button, receives the click action.
            guideManager.bindClickAction(rootView, stickerLayout, addStickerButton, GuideManager.KEY_SHOW_GUIDE_STICKER_MAKE, imageGuide, listener, layoutListener);
        } catch (Exception e) {
            // Errors are logged and dropped, and the guide stays unmarked.
            GuideManager.LOG.warn("checkShowGuideStickerMake: ", e);
        }
    }
}
