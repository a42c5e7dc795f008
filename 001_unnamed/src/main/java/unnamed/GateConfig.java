package unnamed;

import java.util.Vector;

/**
 * One gate of an ad slot: its GateType, the interval in ms (INTERVAL), the cap (DAILY_CAP,
 * TOTAL_CAP, SESSION_CAP) and the app package names (APPS_INSTALLED, APPS_MISSING).
 */
public class GateConfig extends WireStruct {
    static final String[] FIELDS = {"type", "interval", "cap", "packageNames"};

    private int type;
    private long interval;
    private int cap;
    private Vector<String> packageNames;

    public int getType() {
        return type;
    }

    public long getInterval() {
        return interval;
    }

    public int getCap() {
        return cap;
    }

    public Vector<String> getPackageNames() {
        return packageNames;
    }
}
