/*
 * Runs the given runnable on every global layout of the tree it is registered on; for the
 * make-sticker guide that runnable is the waiter wrapping MakeStickerLayoutRunnable.
 */
package unnamed;

import android.view.ViewTreeObserver;

class MakeStickerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final MakeStickerGuideRunnable parent;
    final Runnable runnable;

    public MakeStickerLayoutListener(MakeStickerGuideRunnable parent, Runnable runnable) {
        this.parent = parent;
        this.runnable = runnable;
    }

    @Override
    public void onGlobalLayout() {
        runnable.run();
    }
}
