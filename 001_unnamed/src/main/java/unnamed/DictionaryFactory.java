/*
 * Builds a language's user-history and personalization dictionaries: each is constructed from the
 * context and locale, then initialized before it is handed back.
 */
package unnamed;

import android.content.Context;

import java.util.Locale;

/** Creates the learning dictionaries of a language, loaded from their files. */
public final class DictionaryFactory {

    public static UserHistoryDictionary createUserHistory(Context context, Locale locale) {
        UserHistoryDictionary dictionary = new UserHistoryDictionary(context, locale);
        // Initialized before return, so callers get a ready dictionary.
        dictionary.initialize();
        return dictionary;
    }

    public static PersonalizationDictionary createPersonalization(Context context, Locale locale) {
        PersonalizationDictionary dictionary = new PersonalizationDictionary(context, locale);
        dictionary.initialize();
        return dictionary;
    }
}
