package unnamed;

import android.view.View;
import android.view.ViewParent;

public final class DimenUtil {
    /** The nearest ancestor of view that is a type, or null. */
    public static <T> T findParentView(View view, Class<T> type) {
        for (ViewParent p = view == null ? null : view.getParent(); p != null; p = p.getParent()) {
            if (type.isInstance(p)) {
                return type.cast(p);
            }
        }
        return null;
    }
}
