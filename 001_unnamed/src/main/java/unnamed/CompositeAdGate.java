package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Allows only when every gate allows, asked in list order; a show is recorded by all of them.
 */
public class CompositeAdGate extends AdGate {

    private final List<AdGate> gates;

    public CompositeAdGate(List<AdGate> gates) {
        this.gates = new ArrayList<>(gates);
    }

    public void add(int index, AdGate gate) {
        gates.add(index, gate);
    }

    @Override
    public boolean isAllowed() {
        for (AdGate gate : gates) {
            if (!gate.isAllowed()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void recordShown() {
        for (AdGate gate : gates) {
            gate.recordShown();
        }
    }
}
