/*
 * Holds one locale's dictionaries in a map keyed by each dictionary's type, filled once in the
 * constructor and then only read.
 */
package unnamed;

import java.util.HashMap;
import java.util.Locale;

/** The dictionaries of one language, by type ("history", "personalization", ...). */
public class DictionaryGroup {
    public final Locale locale;
    private final HashMap<String, BaseDictionary> dictionaries = new HashMap<String, BaseDictionary>();

    public DictionaryGroup(Locale locale, BaseDictionary... dictionaries) {
        this.locale = locale;
        for (BaseDictionary dictionary : dictionaries) {
            // A later dictionary with the same type replaces an earlier one.
            this.dictionaries.put(dictionary.type, dictionary);
        }
    }

    public BaseDictionary getDictionary(String type) {
        // Null when no dictionary of that type was given.
        return dictionaries.get(type);
    }
}
