/*
 * Answers whether this app's package provides an input method the user has enabled, and whether it
 * is the current default, by matching the app's package name against the InputMethodManager lists.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.Iterator;

public final class InputMethodUtils {
	public static boolean isInputMethodEnabled(final Context context,
			final InputMethodManager imm) {
		final String packageName = context.getPackageName();
		// Only the package name is compared, so any enabled input method from this package counts.
		final Iterator<InputMethodInfo> it = imm.getEnabledInputMethodList().iterator();
		while (it.hasNext()) {
			final InputMethodInfo inputMethodInfo = it.next();
			final String enabledPackageName = inputMethodInfo.getPackageName();
			if (packageName.equals(enabledPackageName)) {
				return true;
			}
		}

		return false;
	}

	public static boolean isDefaultInputMethod(final Context context,
			final InputMethodManager imm) {
		final String packageName = context.getPackageName();
		final InputMethodInfo inputMethodInfo = findInputMethodByPackage(packageName, imm);
		final ContentResolver cr = context.getContentResolver();
		// The system default input method setting holds an input method id, compared with the id
		// of the first installed entry from this package; a missing entry or a null setting yields
		// false.
		final String id = Settings.Secure.getString(cr, Settings.Secure.DEFAULT_INPUT_METHOD);
		return inputMethodInfo != null && inputMethodInfo.getId().equals(id);
	}
	
	public static InputMethodInfo findInputMethodByPackage(final String packageName,
			final InputMethodManager imm) {
		for (final InputMethodInfo inputMethodInfo : imm.getInputMethodList()) {
			if (packageName.equals(inputMethodInfo.getPackageName())) {
				return inputMethodInfo;
			}
		}
		return null;
	}

}
