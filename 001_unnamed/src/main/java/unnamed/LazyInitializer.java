/*
 * Initializes the factory and loads dictionaries on the first initializeOnce call, then sets a
 * flag so later calls return at once. reset leaves the flag alone, and both boolean arguments are
 * ignored.
 */
package unnamed;

import android.content.Context;

public class LazyInitializer {
	
    boolean initialized = false;
    final Context context;
    final DictionaryManager dictionaryManager;

    public LazyInitializer(Context context, DictionaryManager dictionaryManager) {
        this.context = context;
        this.dictionaryManager = dictionaryManager;
    }

    public void reset() {
        
    }

    public void initializeOnce(boolean firstFlag, boolean secondFlag) {
        if (!initialized) {
            DictionaryFactory.initialize(context);
            dictionaryManager.loadDictionaries();
            initialized = true;
        }
    }
}
