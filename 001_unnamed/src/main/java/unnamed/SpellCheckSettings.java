package unnamed;

/**
 * The spell checker's settings. Its one value, whether contacts are used, lives in the default
 * preferences under "pref_key_use_contacts_dict", written by SpellCheckerSettingsFragment.
 */
public class SpellCheckSettings {
    private static final SpellCheckSettings INSTANCE = new SpellCheckSettings();

    public static SpellCheckSettings getInstance() {
        return INSTANCE;
    }
}
