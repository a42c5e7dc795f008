/*
 * Each run fades the put-face text in and centres it 8dp above the mask view. It then restarts the
 * vertical bounce after cancelling the previous one, so repeated layout passes keep a single
 * animation.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.ValueAnimator;

class PutFaceLayoutRunnable implements Runnable {

    final PutFaceGuideRunnable parent;
    final View text;
    final ViewGroup panel;
    final View anchor;
    ValueAnimator animator;

    PutFaceLayoutRunnable(PutFaceGuideRunnable parent, View text, ViewGroup panel, View anchor) {
        this.parent = parent;
        this.text = text;
        this.panel = panel;
        this.anchor = anchor;
        animator = null;
    }

    @Override
    public void run() {
        parent.guideManager.showViews(text);

        // Example at density 3: a 24px gap separates the text's bottom from the mask's top.
        GuideManager.placeAboveAnchorCentered(
                panel,
                text,
                anchor,
                DisplayUtils.dpToPx(parent.activity, 8f));

        AnimationUtil.cancelAnimator(animator);
        animator = parent.guideManager.startBounceAnimation(text);
    }
}
