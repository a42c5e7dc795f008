/*
 * Every getter reads its preference at call time and every setter writes it straight away, so the
 * class caches nothing and a change shows on the next read. Key sound defaults to off; vibration,
 * auto correction, suggestions, next-word prediction, auto space and auto capitalization default
 * to on. Each setting has one getter and one setter sharing one key constant.
 */
package unnamed;

import android.content.res.Resources;

/**
 * The keyboard's typing settings, kept in the app's default preferences so the keyboard reads what
 * the settings screen writes. "next_word_prediction" is the key SmsDictionaryHelper listens to.
 * The Resources arguments are taken for the callers' form; the defaults are fixed here.
 */
public class ImeState {
    /**
     * Stored preference names; renaming one drops the value users already saved under the old
     * name.
     */
    public static final String KEY_SOUND = "sound_on";
    public static final String KEY_VIBRATION = "vibrate_on";
    public static final String KEY_AUTO_CORRECTION = "auto_correction";
    public static final String KEY_ASSOCIATION = "show_suggestions";
    public static final String KEY_PREDICT_NEXT = "next_word_prediction";
    public static final String KEY_AUTO_SPACE = "auto_space";
    public static final String KEY_AUTO_CAPITALIZATION = "auto_cap";

    /**
     * A single shared instance; it has no fields, so sharing it carries no state.
     */
    private static final ImeState INSTANCE = new ImeState();

    public static ImeState getInstance() {
        return INSTANCE;
    }

    public boolean isKeySoundEnabled(Resources res) {
        // Off until the user turns it on, unlike every other setting here.
        return PreferenceUtils.getBoolean(KEY_SOUND, false);
    }

    public void setKeySoundEnabled(boolean enabled) {
        PreferenceUtils.putBoolean(KEY_SOUND, enabled);
    }

    public boolean isVibrationEnabled(Resources res) {
        return PreferenceUtils.getBoolean(KEY_VIBRATION, true);
    }

    public void setVibrationEnabled(boolean enabled) {
        PreferenceUtils.putBoolean(KEY_VIBRATION, enabled);
    }

    public boolean isAutoCorrectionEnabled(Resources res) {
        return PreferenceUtils.getBoolean(KEY_AUTO_CORRECTION, true);
    }

    public void setAutoCorrectionEnabled(boolean enabled, Resources res) {
        PreferenceUtils.putBoolean(KEY_AUTO_CORRECTION, enabled);
    }

    public boolean isAssociationEnabled() {
        return PreferenceUtils.getBoolean(KEY_ASSOCIATION, true);
    }

    public void setAssociationEnabled(boolean enabled) {
        PreferenceUtils.putBoolean(KEY_ASSOCIATION, enabled);
    }

    public boolean isPredictNextEnabled() {
        return PreferenceUtils.getBoolean(KEY_PREDICT_NEXT, true);
    }

    public void setPredictNextEnabled(boolean enabled) {
        PreferenceUtils.putBoolean(KEY_PREDICT_NEXT, enabled);
    }

    public boolean isAutoSpaceEnabled() {
        return PreferenceUtils.getBoolean(KEY_AUTO_SPACE, true);
    }

    public void setAutoSpaceEnabled(boolean enabled) {
        PreferenceUtils.putBoolean(KEY_AUTO_SPACE, enabled);
    }

    public boolean isAutoCapitalizationEnabled() {
        return PreferenceUtils.getBoolean(KEY_AUTO_CAPITALIZATION, true);
    }

    public void setAutoCapitalizationEnabled(boolean enabled) {
        PreferenceUtils.putBoolean(KEY_AUTO_CAPITALIZATION, enabled);
    }
}
