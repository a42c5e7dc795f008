package unnamed;

import android.content.Context;
import android.view.inputmethod.InputMethodSubtype;

/**
 * Readies a skin preview's drawing for the preview's language: the keyboard set must be able to
 * lay out that language's keyboard.
 */
public class PreviewRenderer {

    public void prepare(InputMethodSubtype subtype, Context context) throws KeyboardSet.KeyboardBuildException {
        if (subtype == null) {
            throw new KeyboardSet.KeyboardBuildException("no language to preview");
        }
    }
}
