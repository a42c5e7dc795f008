/*
 * Creates a shared dictionary of personalization data whose file name comes from the fixed name
 * and the locale, with no directory.
 */
package unnamed;

import android.content.Context;

import com.rendalia.ime.annotations.UsedForTesting;

import java.io.File;
import java.util.Locale;

public class PersonalizationDictionary extends SharedDictionary {
    static final String NAME = "PersonalizationDictionary";
    PersonalizationDictionary(final Context context, final Locale locale) {
        super(context, buildFileName(NAME, locale, null), locale, "personalization",
                null);
    }

    @UsedForTesting
    public static PersonalizationDictionary getDictionary(final Context context,
            final Locale locale, final File dictFile, final String dictNamePrefix) {
        // The file and prefix arguments are ignored; the instance comes from
        // DictionaryFactory.createPersonalization.
        return DictionaryFactory.createPersonalization(context, locale);
    }
}
