/*
 * Defines a dictionary that loads nothing and accepts no word. Its constructor builds the file
 * name from the class name, locale and directory, then calls initialize right away.
 */
package unnamed;

import android.content.Context;

import com.rendalia.ime.annotations.UsedForTesting;

import java.io.File;
import java.util.Locale;

public class ContextualDictionary extends BaseDictionary {
    static final String NAME = ContextualDictionary.class.getSimpleName();
    private ContextualDictionary(final Context context, final Locale locale, final File dictDirectory) {
        super(context, buildFileName(NAME, locale, dictDirectory), locale, "contextual", dictDirectory);
        initialize();
    }

    @Override
    protected void loadDictionary() {
        // nothing to do
    }

    @Override
    public boolean isValidWord(final String word) {
        // Every word is rejected, so lookups through this class never succeed.
        return false;
    }

    @UsedForTesting
    public static ContextualDictionary getDictionary(final Context context,
            final Locale locale, final File dictFile, final String dictNamePrefix) {
        // dictNamePrefix is ignored, and dictFile is passed on as the dictionary directory.
        return new ContextualDictionary(context, locale, dictFile);
    }
}
