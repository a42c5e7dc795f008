package unnamed;

import android.content.res.Resources;
import android.view.inputmethod.InputMethodSubtype;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A laid out keyboard: its rows of keys, sizes in px and the state (letters, shifted, symbols) it
 * was built for. Built by KeyboardSet.
 */
public class Keyboard {
    public final Id id;
    public final KeyboardSwitchState state;
    public final int width, height, occupiedWidth, occupiedHeight;
    public final int defaultRowHeight, verticalGap, topPadding;
    /** Where key icons are loaded from. */
    public final Resources iconsSet;
    /** The layout's own key attributes, drawn over the view's. */
    public final KeyVisualAttribute keyVisualAttributes;
    public final KeyboardRows rowLayout;
    private final List<KeyboardKey> keys = new ArrayList<KeyboardKey>();

    /** The language a keyboard types. */
    public static final class Id {
        public final InputMethodSubtype subtype;
        public final Locale locale;

        Id(InputMethodSubtype subtype, Locale locale) {
            this.subtype = subtype;
            this.locale = locale;
        }
    }

    Keyboard(Id id, KeyboardSwitchState state, int width, int defaultRowHeight, int verticalGap, int topPadding,
             Resources iconsSet, KeyVisualAttribute keyVisualAttributes, List<KeyboardRow> rows) {
        this.id = id;
        this.state = state;
        this.width = occupiedWidth = width;
        this.defaultRowHeight = defaultRowHeight;
        this.verticalGap = verticalGap;
        this.topPadding = topPadding;
        this.iconsSet = iconsSet;
        this.keyVisualAttributes = keyVisualAttributes;
        this.rowLayout = new KeyboardRows(rows);
        int bottom = topPadding;
        for (KeyboardRow row : rows) {
            keys.addAll(row.keys);
            bottom = row.y + row.getRowHeight();
        }
        height = occupiedHeight = bottom;
    }

    public Iterable<KeyboardKey> getKeys() {
        return keys;
    }

    public boolean hasKey(KeyboardKey key) {
        return keys.contains(key);
    }

    /** The first key typing code, or null. */
    public KeyboardKey getKey(int code) {
        for (KeyboardKey key : keys) {
            if (key.getCode() == code) {
                return key;
            }
        }
        return null;
    }

    /**
     * The key under (x, y) in keyboard coordinates. A key's touch area is [x, x + width) and its
     * row's [y, y + rowHeight); a point beside, above or below the keys goes to the nearest key of
     * the nearest row. Null only for a keyboard without keys.
     */
    public KeyboardKey getKeyAt(int x, int y) {
        List<KeyboardRow> rows = rowLayout.rows;
        KeyboardRow row = null;
        for (KeyboardRow r : rows) {
            row = r;
            if (y < r.y + r.getRowHeight()) {
                break;
            }
        }
        KeyboardKey best = null;
        if (row != null) {
            for (KeyboardKey key : row.keys) {
                if (best == null || key.distanceX(x) < best.distanceX(x)) {
                    best = key;
                }
            }
        }
        return best;
    }
}
