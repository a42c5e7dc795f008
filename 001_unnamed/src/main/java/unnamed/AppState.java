package unnamed;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.rendalia.ime.MainApp;

/**
 * What the keyboard asks of the system's input method settings.
 */
public class AppState implements InputExtension {
    private Context context;

    public static AppState getInstance() {
        return MainApp.getInstance().getComponent(AppState.class);
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }

    /** More than one input method enabled, or more than one of this keyboard's languages. */
    public boolean hasMultipleEnabledIMEsOrSubtypes(boolean includeAuxiliarySubtypes) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.getEnabledInputMethodList().size() > 1) {
            return true;
        }
        int count = 0;
        for (InputMethodSubtype subtype : LanguageManager.getInstance().getEnabledSubtypes()) {
            if (includeAuxiliarySubtypes || !subtype.isAuxiliary()) {
                count++;
            }
        }
        return count > 1;
    }
}
