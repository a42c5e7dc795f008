/*
 * Fans each of the four AdTracker calls out to a list of trackers, in the order they were added,
 * and skips null entries.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CompositeEventListener implements AdTracker {
    final List<AdTracker> listeners = new ArrayList<AdTracker>();

    public CompositeEventListener() {

    }

    /**
     * The varargs array is added as it is, so null elements can enter the list here; the dispatch
     * loops skip them. A tracker added twice receives every event twice.
     */
    public CompositeEventListener(AdTracker... trackers) {
        listeners.addAll(Arrays.asList(trackers));
    }

    /**
     * Null is dropped here instead of being stored.
     */
    public void addListener(AdTracker listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void dispatchLoad(Object payload) {
        for (AdTracker t : listeners) {
            if (t != null) {
                t.dispatchLoad(payload);
            }
        }
    }

    @Override
    public void dispatchLoaded(Object payload) {
        for (AdTracker t : listeners) {
            if (t != null) {
                t.dispatchLoaded(payload);
            }
        }
    }

    @Override
    public void dispatchClicked(Object payload) {
        for (AdTracker t : listeners) {
            if (t != null) {
                t.dispatchClicked(payload);
            }
        }
    }

    @Override
    public void dispatchLeave(Object payload) {
        for (AdTracker t : listeners) {
            if (t != null) {
                t.dispatchLeave(payload);
            }
        }
    }

}
