package unnamed;

/**
 * One policy of an ad slot: its PolicyType and, for INTERVAL and PERIOD, the span in ms and the
 * number of shows allowed in it.
 */
public class PolicyConfig extends WireStruct {
    static final String[] FIELDS = {"type", "duration", "count"};

    private int type;
    private long duration;
    private int count;

    public int getType() {
        return type;
    }

    public long getDuration() {
        return duration;
    }

    public int getCount() {
        return count;
    }
}
