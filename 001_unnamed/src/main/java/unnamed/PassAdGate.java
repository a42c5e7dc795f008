/*
 * An ad gate that overrides only isAllowed and returns true on every call.
 */
package unnamed;

/**
 * Always allows.
 */
public class PassAdGate extends AdGate {

    @Override
    public boolean isAllowed() {
        return true;
    }
}
