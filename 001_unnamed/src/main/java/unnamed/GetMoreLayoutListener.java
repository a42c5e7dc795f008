/*
 * Runs the given runnable on every global layout of the tree it is registered on; for the get-more
 * guide that runnable is the waiter wrapping GetMoreLayoutRunnable.
 */
package unnamed;

import android.view.ViewTreeObserver;

class GetMoreLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final GetMoreGuideRunnable parent;
    final Runnable runnable;

    public GetMoreLayoutListener(GetMoreGuideRunnable parent, Runnable runnable) {
        this.parent = parent;
        this.runnable = runnable;
    }

    @Override
    public void onGlobalLayout() {
        runnable.run();
    }
}
