/*
 * Runs the given runnable on every global layout of the tree it is registered on; for the put-face
 * guide that runnable is the waiter wrapping PutFaceLayoutRunnable.
 */
package unnamed;

import android.view.ViewTreeObserver;

class PutFaceLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PutFaceGuideRunnable parent;
    final Runnable runnable;

    public PutFaceLayoutListener(PutFaceGuideRunnable parent, Runnable runnable) {
        this.parent = parent;
        this.runnable = runnable;
    }

    @Override
    public void onGlobalLayout() {
        runnable.run();
    }
}
