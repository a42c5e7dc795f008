/*
 * Adds a settings entry that opens the system subtype picker for this app's own input method.
 * setup must run first: it finds the app's InputMethodInfo and stops unless that IME has more than
 * one subtype; otherwise it creates the Preference, attaches a click handler and adds it to the
 * screen. updatePreference copies the title, summary and icon onto that Preference and does
 * nothing before setup has created it. Calling updatePreference again re-reads the currently
 * enabled subtypes.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.util.List;

public class InputMethodPreference {
    private Preference preference;
    private CharSequence title;
    /**
     * A nonzero resource id takes precedence over title in both getTitle and updatePreference, and
     * 0 means title is used; iconResId and icon follow the same rule.
     */
    private int titleResId;
    private Drawable icon;
    private int iconResId;

    private Context context;
    private InputMethodManager inputMethodManager;
    private InputMethodInfo imeInfo;

    /**
     * Scans the installed IME list and returns the first entry whose package equals this context's
     * package, or null when none does.
     */
    private static InputMethodInfo findCurrentInputMethod(Context context, InputMethodManager inputMethodManager) {
        final List<InputMethodInfo> sims = inputMethodManager.getInputMethodList();
        InputMethodInfo ime;
        for (int i = 0; i != sims.size(); ++i) {
            ime = sims.get(i);
            if (sims.get(i).getPackageName().equals(context.getPackageName())) {
                return ime;
            }
        }

        return null;
    }

    private static String getEnabledSubtypesSummary(Context context, InputMethodManager inputMethodManager, InputMethodInfo targetIme) {
        if (context == null || inputMethodManager == null || targetIme == null) {
            return null;
        }

        // Passing true also counts implicitly selected subtypes as enabled.
        final List<InputMethodSubtype> subtypes =
                inputMethodManager.getEnabledInputMethodSubtypeList(targetIme, true);

        final StringBuilder summary = new StringBuilder();
        for (int i = 0, N = subtypes.size(); i != N; ++i) {
            InputMethodSubtype subtype = subtypes.get(i);

            // The separator goes before every name except the first, so two subtypes named A and B
            // give "A, B". When no subtypes are enabled the result is an empty string, which
            // updatePreference ignores.
            if (summary.length() > 0) {
                summary.append(", ");
            }

            summary.append(subtype.getDisplayName(context, targetIme.getPackageName(),
                    targetIme.getServiceInfo().applicationInfo));
        }

        return summary.toString();
    }

    private CharSequence getTitle(Context context) {
        return titleResId != 0 ? context.getString(titleResId) : title;
    }

    public void updatePreference() {
        if (preference != null) {
            if (titleResId != 0) {
                preference.setTitle(titleResId);
            } else if (!TextUtils.isEmpty(title)) {
                preference.setTitle(title);
            }

            final String summary = getEnabledSubtypesSummary(context, inputMethodManager, imeInfo);
            // A null or empty summary leaves any earlier summary in place.
            if (!TextUtils.isEmpty(summary)) {
                preference.setSummary(summary);
            }

            if (iconResId != 0) {
                preference.setIcon(iconResId);
            } else if (icon != null) {
                preference.setIcon(icon);
            }
        }
    }

    public boolean setup(final Context context, PreferenceScreen parent) {
        this.context = context;
        inputMethodManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imeInfo = findCurrentInputMethod(context, inputMethodManager);
        // Returns false without adding anything when the app's IME is not in the list or has at
        // most one subtype, since there is nothing to choose between.
        if (imeInfo == null || imeInfo.getSubtypeCount() <= 1) {
            return false;
        }

        preference = new Preference(context);
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final CharSequence title = getTitle(context);
                final Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SUBTYPE_SETTINGS);
                intent.putExtra(Settings.EXTRA_INPUT_METHOD_ID, imeInfo.getId());
                if (!TextUtils.isEmpty(title)) {
                    intent.putExtra(Intent.EXTRA_TITLE, title);
                }
                // NEW_TASK lets the launch work when the context is not an Activity, and CLEAR_TOP
                // brings an existing settings screen forward instead of stacking another.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);

                return true;
            }
        });

        parent.addPreference(preference);
        updatePreference();
        return true;
    }
}
