package unnamed;

/**
 * Which keyboard of a set is shown: letters (plain, shifted for one letter, shift locked) or
 * symbols. A keyboard carries the state it was built for.
 */
public class KeyboardSwitchState {
    public static final int ALPHABET = 0, SHIFTED = 1, SHIFT_LOCKED = 2, SYMBOLS = 3;

    public final int mode;
    /**
     * Sizes (px) the more-suggestions panel takes from a keyboard: suggestionCount its height (the
     * panel's nav row is 22.9% of the main keyboard's; the panel's own is how far it scrolls),
     * rowCount a row's height (a page is three rows and rowPadding), navHeight the line over the nav
     * row.
     */
    public int suggestionCount, navHeight, rowCount, rowPadding;
    // from the layout's hidesDeleteOverlay: its delete key shows its own icon only
    private final boolean hidesDeleteOverlay;

    public KeyboardSwitchState(int mode, boolean hidesDeleteOverlay) {
        this.mode = mode;
        this.hidesDeleteOverlay = hidesDeleteOverlay;
    }

    public boolean hidesDeleteOverlay() {
        return hidesDeleteOverlay;
    }

    /**
     * The suggestion strip was hidden or shown (in a fullscreen editor or not); the keyboard keeps
     * its size and keys either way.
     */
    public void updateState(boolean stripHidden, boolean fullscreen) {
    }
}
