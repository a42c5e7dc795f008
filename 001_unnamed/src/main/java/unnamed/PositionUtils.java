package unnamed;

/** A view position on screen, as filled by View.getLocationInWindow: {x, y}. */
public class PositionUtils {
    public static int[] newPosition() {
        return new int[2];
    }
}
