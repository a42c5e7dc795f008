/*
 * Records an impression once a tracked view has stayed visible for the configured minimum time.
 * The VisibilityTracker reports visible and invisible views. Visible tracked views get a pending
 * TrackedEntry, and invisible views lose theirs. A delayed PollRunnable on the handler then
 * records the impression for each entry that passes the time check and untracks that view. The
 * convenience constructor uses WeakHashMaps for both maps.
 */
package unnamed;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

class ImpressionTracker {
    @NonNull
    private final Map<View, TrackedItem> trackedViews;
    @NonNull
    private final Map<View, TrackedEntry<TrackedItem>> pendingViews;
    @NonNull
    private final VisibilityTracker.VisibilityChecker visibilityChecker;
    @NonNull
    private final VisibilityTracker visibilityTracker;
    @Nullable
    private VisibilityTracker.VisibilityListener visibilityListener;
    @NonNull
    private final Handler handler;
    @NonNull
    private final PollRunnable pollTask;
    @NonNull
    private AdConfig.ViewabilityConfig config;
    private static final String TAG = ImpressionTracker.class.getSimpleName();

    ImpressionTracker(@NonNull Map<View, TrackedItem> trackedViews,
                      @NonNull Map<View, TrackedEntry<TrackedItem>> pendingViews, @NonNull VisibilityTracker.VisibilityChecker visibilityChecker,
                      @NonNull VisibilityTracker visibilityTracker, @NonNull Handler handler, @NonNull AdConfig.ViewabilityConfig config) {
        this.trackedViews = trackedViews;
        this.pendingViews = pendingViews;
        this.visibilityChecker = visibilityChecker;
        this.visibilityTracker = visibilityTracker;
        this.config = config;
        this.visibilityListener = new VisibilityTracker.VisibilityListener() {
            @Override
            public void onVisibilityChanged(@NonNull List<View> visibleViews, @NonNull List<View> invisibleViews) {
                // A repeated visible report for the same item keeps the existing entry and its
                // startTime, so visible time keeps adding up. A visible view with no tracked item
                // is untracked.
                Iterator iterator = visibleViews.iterator();

                while (iterator.hasNext()) {
                    final View visibleView = (View) iterator.next();
                    TrackedItem trackedItem = trackedViews.get(visibleView);
                    if (trackedItem == null) {
                        untrack(visibleView);
                    } else {
                        TrackedEntry<TrackedItem> trackedEntry = (TrackedEntry) pendingViews.get(visibleView);
                        if (trackedEntry == null || !trackedItem.equals(trackedEntry.item)) {
                            pendingViews.put(visibleView, new TrackedEntry(trackedItem));
                        }
                    }
                }
                iterator = invisibleViews.iterator();

                while (iterator.hasNext()) {
                    final View invisibleView = (View) iterator.next();
                    // Becoming invisible discards the entry, so the visible time starts again from
                    // zero.
                    removePending(invisibleView);
                }
                scheduleCheck();
            }
        };
        this.visibilityTracker.setVisibilityListener(this.visibilityListener);
        this.handler = handler;
        this.pollTask = new PollRunnable();
    }

    ImpressionTracker(AdConfig.ViewabilityConfig config) {
        this(new WeakHashMap(), new WeakHashMap(), new VisibilityTracker.VisibilityChecker(), new VisibilityTracker(config), new Handler(), config);
    }

    private void removePending(View view) {
        this.pendingViews.remove(view);
    }

    void reset() {
        this.trackedViews.clear();
        this.pendingViews.clear();
        this.visibilityTracker.clear();
        // The posted pollTask is a what-0 message, so this cancels it.
        this.handler.removeMessages(0);
    }

    void untrack(View view) {
        this.trackedViews.remove(view);
        this.removePending(view);
        this.visibilityTracker.removeView(view);
    }

    void track(View view, @NonNull TrackedItem trackedItem) {
         // The comparison is by identity. Tracking the same item instance again does nothing,
         // while any other item first drops the view's state, including its pending entry.
         if (this.trackedViews.get(view) != trackedItem) {
            this.untrack(view);
            // Items in STATE_RENDERED are not tracked.
            if (BaseAdController.AdState.STATE_RENDERED != trackedItem.getAdState()) {
                this.trackedViews.put(view, trackedItem);
                this.visibilityTracker.addView(view, this.config.getMinVisiblePercent());
            }
        }
    }

    void destroy() {
        this.reset();
        this.visibilityTracker.destroy();
        // After destroy the tracker no longer receives visibility reports.
        this.visibilityListener = null;
    }

    void scheduleCheck() {
        // Keeps at most one poll queued. With a 1000 ms interval, three reports inside that window
        // queue a single run.
        if (!this.handler.hasMessages(0)) {
            this.handler.postDelayed(this.pollTask, this.config.getPollInterval());
        }
    }

    class PollRunnable implements Runnable {
        @NonNull
        private final ArrayList<View> visibleViews = new ArrayList();

        @Override
        public void run() {
            // Views are collected first and untracked after the loop, because untrack removes
            // entries from pendingViews, and doing that during this iteration would throw
            // ConcurrentModificationException.
            Iterator entryIterator = pendingViews.entrySet().iterator();

            while (entryIterator.hasNext()) {
                Map.Entry<View, TrackedEntry<TrackedItem>> entry = (Map.Entry) entryIterator.next();
                View view = entry.getKey();
                TrackedEntry<TrackedItem> trackedEntry = (TrackedEntry) entry.getValue();

                // An entry that fails this check stays pending for the next poll.
                if (visibilityChecker.hasRequiredTimeElapsed(trackedEntry.startTime, config.getMinVisibleTime())) {
                    // The view is untracked just below, so each tracking records at most one
                    // impression.
                    trackedEntry.item.recordImpression();
                    visibleViews.add(view);

                }
            }
            Iterator viewIterator = this.visibleViews.iterator();

            while (viewIterator.hasNext()) {
                View view = (View) viewIterator.next();
                untrack(view);
            }
            visibleViews.clear();
            // Polling continues only while entries are still pending.
            if (!pendingViews.isEmpty()) {
                scheduleCheck();
            }
        }
    }
}
