package unnamed;

import android.view.inputmethod.EditorInfo;

public class InputUtils {
    /** The editor's action (IME_ACTION_*), IME_ACTION_NONE when it takes new lines or is unknown. */
    public static int getImeAction(EditorInfo info) {
        if (info == null || (info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            return EditorInfo.IME_ACTION_NONE;
        }
        return info.imeOptions & EditorInfo.IME_MASK_ACTION;
    }
}
