package unnamed;

import java.util.Hashtable;

/** A text in several languages, keyed by language code ("en", "zz" for the default). */
public class LocalizedStrings extends WireStruct {
    static final String[] FIELDS = {"strings"};

    private Hashtable<String, String> strings;

    public void setStrings(Hashtable<String, String> strings) {
        this.strings = strings;
    }

    public Hashtable<String, String> getTranslations() {
        return strings;
    }
}
