package unnamed;

/**
 * Which keyboard of a set is shown: letters (plain, shifted for one letter, shift locked) or
 * symbols. A keyboard carries the state it was built for.
 */
public class KeyboardSwitchState {
    public static final int ALPHABET = 0, SHIFTED = 1, SHIFT_LOCKED = 2, SYMBOLS = 3;

    public final int mode;
    // from the layout's hidesDeleteOverlay: its delete key shows its own icon only
    private final boolean hidesDeleteOverlay;

    public KeyboardSwitchState(int mode, boolean hidesDeleteOverlay) {
        this.mode = mode;
        this.hidesDeleteOverlay = hidesDeleteOverlay;
    }

    public boolean hidesDeleteOverlay() {
        return hidesDeleteOverlay;
    }
}
