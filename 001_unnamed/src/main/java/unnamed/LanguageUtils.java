/*
 * Resolves the device language and uses it to pick flag icons and translated text. getLanguage
 * reads the lowercased language code of a context's locale. getLocalizedString passes the app's
 * current language to lookupLocalized, which falls back through fixed keys. hasSpaces checks the
 * locale's language against a fixed list.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

public class LanguageUtils {
    /**
     * This key is tried before English when a translation table has no entry for the requested
     * language.
     */
    public static final String LANG_DEFAULT = "zz";
    public static final String LANG_ENGLISH = "en";

    /**
     * Keys are lowercase language codes, some with a lowercase region after an underscore. The map
     * is filled once in the static block and only read afterwards.
     */
    final static HashMap<String, Integer> languageFlags = new HashMap<String, Integer>();
    static {
        languageFlags.put("en_gb", (R.drawable.ic_language_greatbritain));
        languageFlags.put("in", (R.drawable.ic_language_indonesia));
        languageFlags.put("en_in", (R.drawable.ic_language_greatbritain));
        languageFlags.put("en_us", (R.drawable.ic_language_english_us));

        languageFlags.put("es", R.drawable.ic_language_spain);
        languageFlags.put("es_419", R.drawable.ic_language_spain);
        languageFlags.put("es_us", R.drawable.ic_language_spain);

        languageFlags.put("hi", R.drawable.ic_language_india);


        languageFlags.put("pt_br", R.drawable.ic_language_portuguesa);
        languageFlags.put("pt_pt", R.drawable.ic_language_portuguesa);
        languageFlags.put("de", R.drawable.ic_language_germany);
        languageFlags.put("de_ch", R.drawable.ic_language_germany);
        languageFlags.put("fr", R.drawable.ic_language_french);
        languageFlags.put("fr_ca", R.drawable.ic_language_french);
        languageFlags.put("fr_ch", R.drawable.ic_language_french);
        languageFlags.put("it", R.drawable.ic_language_italy);
        languageFlags.put("it_ch", R.drawable.ic_language_italy);
        languageFlags.put("ru", R.drawable.ic_language_russian);
        languageFlags.put("cs", R.drawable.ic_language_czech);
        languageFlags.put("bn", R.drawable.ic_language_bengali);
        languageFlags.put("tr", R.drawable.ic_language_turkish);
        languageFlags.put("da", R.drawable.ic_language_denmark);
        languageFlags.put("hr", R.drawable.ic_language_croatian);
        languageFlags.put("el", R.drawable.ic_language_greek);
        languageFlags.put("ar", R.drawable.ic_language_arabic);
    }
    /**
     * Unknown keys fall back to the US English flag. getLanguage returns only the language part,
     * so passing its result never matches a region key such as en_gb, and "en" itself gets the
     * fallback flag.
     */
    public static int getFlagResource(String lang) {
        if (languageFlags.containsKey(lang)) {
            return languageFlags.get(lang);
        }else {
            return R.drawable.ic_language_english_us;
        }
    }

    public static String getCurrentLanguage() {
        MainApp mainApp = MainApp.getInstance();
        return getLanguage(mainApp);
    }

    public static String getLanguage(Context context) {
        String lang;
        try {
            // Lowercasing with Locale.US keeps the result the same under any default locale, for
            // example under Turkish casing rules for the letter I. Any failure yields English.
            lang = context.getResources().getConfiguration().locale.getLanguage().toLowerCase(Locale.US);
        } catch (Exception e) {
            e.printStackTrace();
            lang = LANG_ENGLISH;
        }
        return lang;
    }

    public static String getLocalizedString(LocalizedStrings str) {
        return lookupLocalized(str, getCurrentLanguage(), "");
    }


    /**
     * Tries the exact language, then the zz entry, then English, then defaultValue. With
     * translations {zz: A, en: B}, fr returns A and en returns B. A null str or a null table also
     * returns defaultValue.
     */
    public static String lookupLocalized(LocalizedStrings str, String language, String defaultValue) {
        if (str == null || str.getTranslations() == null) return defaultValue;
        Hashtable<String, String> strs = str.getTranslations();
        String localizedStr;
        if (strs.containsKey(language)) {
            localizedStr = strs.get(language);
        } else if (strs.containsKey(LANG_DEFAULT)) {
            localizedStr = strs.get(LANG_DEFAULT);
        } else if (strs.containsKey(LANG_ENGLISH)) {
            localizedStr = strs.get(LANG_ENGLISH);
        } else {
            localizedStr = defaultValue;
        }
        return localizedStr;
    }



    /** False for the languages written without spaces between words (of the resources' locale). */
    public static boolean hasSpaces(Resources res) {
        return !Arrays.asList("th", "ja", "zh", "km", "lo", "my").contains(res.getConfiguration().locale.getLanguage());
    }
}
