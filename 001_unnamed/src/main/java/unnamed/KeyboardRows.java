package unnamed;

import java.util.List;

/** A keyboard's rows, top to bottom. */
public class KeyboardRows {
    public final List<KeyboardRow> rows;

    KeyboardRows(List<KeyboardRow> rows) {
        this.rows = rows;
    }
}
