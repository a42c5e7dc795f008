package unnamed;

import android.view.View;

/**
 * Runs the wrapped runnable on a layout pass only once the anchor has been laid out with a size,
 * so a guide is never placed against an anchor that has no position yet.
 */
class GlobalLayoutWaiter implements Runnable {
    final View anchor;
    final Runnable runnable;

    GlobalLayoutWaiter(View anchor, Runnable runnable) {
        this.anchor = anchor;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        if (anchor.getWidth() > 0 && anchor.getHeight() > 0) {
            runnable.run();
        }
    }
}
