package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CompositeEventListener implements AdTracker {
    final List<AdTracker> listeners = new ArrayList<AdTracker>();

    public CompositeEventListener() {

    }

    /**
     * Unlike addListener, this constructor keeps null trackers.
     */
    public CompositeEventListener(AdTracker... trackers) {
        listeners.addAll(Arrays.asList(trackers));
    }

    /**
     * A null listener is ignored.
     */
    public void addListener(AdTracker listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

}
