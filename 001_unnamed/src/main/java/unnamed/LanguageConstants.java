package unnamed;

import java.util.Locale;

/** The default language, in the upper-case locale form the language packages use ("EN_US"). */
public final class LanguageConstants {

    public static final class Defaults {
        public static final String LOCALE = "EN_US";

        /** "PT_BR" gives the name in that language, e.g. "português (Brasil)". */
        public static String nameOf(String locale) {
            String[] parts = StringUtils.canonical(locale).split("_", 3);
            Locale l = new Locale(parts[0], parts.length > 1 ? parts[1] : "");
            return l.getDisplayName(l);
        }
    }
}
