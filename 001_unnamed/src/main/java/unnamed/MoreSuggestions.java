/*
 * Builder.layout keeps the words from fromIndex onward together with the sizes. build then places
 * them left to right in rows on a fixed column grid and keeps only the words it placed. The
 * keyboard copies the parent's id, row height, gaps, icons and visuals. getSuggestion maps a key
 * back to its word by the key's position in getKeys.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;

import com.rendalia.ime.latin.suggestions.MoreSuggestionsView;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard of the more-suggestions panel: the words the strip had no room for, as keys in rows
 * of equal cells, as high as the keyboard's rows.
 */
public class MoreSuggestions extends Keyboard {
    private final List<SuggestedWords.Suggestion> words;

    private MoreSuggestions(Keyboard parent, KeyboardSwitchState state, int width, List<KeyboardRow> rows,
                            List<SuggestedWords.Suggestion> words) {
        super(parent.id, state, width, parent.defaultRowHeight, parent.verticalGap, 0, parent.iconsSet,
                parent.keyVisualAttributes, rows);
        this.words = words;
    }

    /** The word a key of this keyboard stands for, or null. */
    public SuggestedWords.Suggestion getSuggestion(KeyboardKey key) {
        // A key's position in getKeys is the index into words, which build filled in key-creation
        // order. Keys are compared by identity, so a different but equal key gives null.
        int index = 0;
        for (KeyboardKey k : getKeys()) {
            if (k == key) {
                return words.get(index);
            }
            index++;
        }
        return null;
    }

    public static class Builder {
        private Keyboard parent;
        private int width, cellWidth, maxRows;
        private final List<SuggestedWords.Suggestion> words = new ArrayList<SuggestedWords.Suggestion>();

        public Builder(Context context, MoreSuggestionsView view) {
        }

        /**
         * The words from fromIndex on, in cells of minWidth across maxWidth; at most maxRows rows.
         */
        public Builder layout(SuggestedWords suggestions, int fromIndex, int maxWidth, int minWidth, int maxRows,
                              Keyboard parentKeyboard, Configuration configuration) {
            parent = parentKeyboard;
            width = maxWidth;
            // Kept at least 1 so that build's division by cellWidth can never be by zero.
            cellWidth = Math.max(1, minWidth);
            this.maxRows = maxRows;
            words.clear();
            for (int i = fromIndex; i < suggestions.size(); i++) {
                words.add(suggestions.getWord(i));
            }
            return this;
        }

        public Keyboard build() {
            // Example: width 1000 and cellWidth 300 give 3 columns. The 100 left over is spread
            // across them, so hGap is 100 / 3 = 33 by integer division.
            int columns = Math.max(1, width / cellWidth);
            int rowHeight = parent.defaultRowHeight, gap = parent.verticalGap;
            int hGap = (width - columns * cellWidth) / columns;
            List<KeyboardRow> rows = new ArrayList<KeyboardRow>();
            List<SuggestedWords.Suggestion> shown = new ArrayList<SuggestedWords.Suggestion>();
            // Words beyond columns * maxRows are dropped and left out of shown; with maxRows 0
            // nothing is placed.
            for (int i = 0; i < words.size() && i < columns * maxRows; i++) {
                // A new row starts at every multiple of columns, with its top at the number of
                // rows already made times rowHeight.
                if (i % columns == 0) {
                    rows.add(new KeyboardRow(rows.size() * rowHeight, rowHeight, new ArrayList<KeyboardKey>()));
                }
                KeyboardRow row = rows.get(rows.size() - 1);
                String word = words.get(i).word;
                KeyboardKey key = new KeyboardKey(0, word, null, null, 0, 0, null, false);
                // With the numbers above, each cell is 333 wide and the third key in a row sits at
                // x = 666. Its height is the row height less the vertical gap.
                key.place(row.keys.size() * (cellWidth + hGap), row.y, cellWidth + hGap, rowHeight - gap, gap);
                row.keys.add(key);
                shown.add(words.get(i));
            }
            KeyboardSwitchState state = new KeyboardSwitchState(parent.state.mode, false);
            MoreSuggestions keyboard = new MoreSuggestions(parent, state, width, rows, shown);
            // Set after construction because keyboard.height exists only once the keyboard is
            // built. suggestionCount gets that height, rowCount the row height and navHeight the
            // gap.
            state.suggestionCount = keyboard.height;
            state.rowCount = rowHeight;
            state.navHeight = gap;
            return keyboard;
        }
    }
}
