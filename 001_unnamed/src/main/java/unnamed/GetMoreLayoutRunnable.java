/*
 * Positions and animates the get-more hint each time it runs. It fades the text and icon in, moves
 * the icon onto the store button, and places the text above the button, 20dp right and 4dp up. It
 * then restarts the text's bounce.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.ValueAnimator;

class GetMoreLayoutRunnable implements Runnable {
    final GetMoreGuideRunnable parent;
    final View text;
    final View image;
    final ViewGroup panel;
    final View anchor;
    ValueAnimator animator;

    public GetMoreLayoutRunnable(GetMoreGuideRunnable parent, View text, View image, ViewGroup panel, View anchor) {
        this.parent = parent;
        this.text = text;
        this.image = image;
        this.panel = panel;
        this.anchor = anchor;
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

        // Example at density 3: the text's left edge sits 60px right of the button's left edge and
        // its bottom 12px above the button's top.
        GuideManager.placeAboveAnchorOffset(
                panel,
                text,
                anchor,
                DisplayUtils.dpToPx(parent.activity, 20f),
                DisplayUtils.dpToPx(parent.activity, 4f));

        // Cancelling the animator from the previous run keeps repeated layout passes from stacking
        // animations on the text; on the first run it is null.
        AnimationUtil.cancelAnimator(animator);
        animator = parent.guideManager.startScaleAnimation(text);
    }
}
