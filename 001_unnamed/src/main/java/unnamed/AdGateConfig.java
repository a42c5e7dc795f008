package unnamed;

import java.util.Vector;

/**
 * The limits of an ad slot (AdSlot.configKey): its gates, all of which must allow, and its
 * policies, asked in order before them. Absent lists read as empty.
 */
public class AdGateConfig extends WireStruct {
    static final String[] FIELDS = {"gates", "policies"};

    private Vector<GateConfig> gates = new Vector<>();
    private Vector<PolicyConfig> policies = new Vector<>();

    public Vector<GateConfig> getGates() {
        return gates;
    }

    public Vector<PolicyConfig> getPolicies() {
        return policies;
    }
}
