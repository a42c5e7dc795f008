/*
 * Base class for the listener adapters. record appends each event, with its code and the current
 * wall-clock time, to a list that this class only ever adds to.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class EventRecorder implements AdTracker {
    private final ArrayList<EventRecord> events = new ArrayList<EventRecord>(2);
    private final List<EventRecord> readOnlyEvents = Collections.unmodifiableList(events);

    public void record(Object payload, int code) {
        events.add(new EventRecord(payload, code, System.currentTimeMillis()));
    }
}
