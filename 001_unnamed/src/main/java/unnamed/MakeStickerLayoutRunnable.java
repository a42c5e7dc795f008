/*
 * On each run, fades the make-sticker hints in and moves the image onto the button. It places the
 * text 8dp to the button's left, centred vertically on it, then restarts the horizontal pulse.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.ValueAnimator;

class MakeStickerLayoutRunnable implements Runnable {
    final MakeStickerGuideRunnable parent;
    final View text;
    final View image;
    final ViewGroup panel;
    final View anchor;
    ValueAnimator animator;

    public MakeStickerLayoutRunnable(MakeStickerGuideRunnable parent, View text, View image, ViewGroup panel, View anchor) {
        this.parent = parent;
        this.text = text;
        this.image = image;
        this.panel = panel;
        this.anchor = anchor;
        animator = null;
    }

    @Override
    public void run() {
        parent.guideManager.showViews(
                text,
                image);

        GuideManager.alignToAnchor(
                panel,
                image,
                anchor);

        // Example at density 3: the text's right edge ends 24px left of the button's left edge.
        GuideManager.alignLeftOfAnchor(
                panel,
                text,
                anchor,
                DisplayUtils.dpToPx(parent.activity, 8f));

        // Cancelling the animator from the last run keeps repeated layout passes from stacking
        // pulses on the same text; on the first run it is null.
        AnimationUtil.cancelAnimator(animator);
        animator = parent.guideManager.startPulseAnimation(text);
    }
}
