package unnamed;

/**
 * Decides whether an ad slot may show now; recordShown() is called once an ad it allowed was shown.
 */
public abstract class AdGate {

    public abstract boolean isAllowed();

    public void recordShown() {
    }
}
