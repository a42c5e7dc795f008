package unnamed;

import java.util.List;

/** One row of keys, at y and rowHeight high (the vertical gap below its keys included). */
public class KeyboardRow {
    public final int y;
    private final int rowHeight;
    final List<KeyboardKey> keys;

    KeyboardRow(int y, int rowHeight, List<KeyboardKey> keys) {
        this.y = y;
        this.rowHeight = rowHeight;
        this.keys = keys;
    }

    public int getRowHeight() {
        return rowHeight;
    }
}
