/*
 * True only when accessibility is enabled and touch exploration is on. The shared instance comes
 * from MainApp.getComponent, and init must give it a Context first; until then
 * isAccessibilityEnabled returns false.
 */
package unnamed;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import com.rendalia.ime.MainApp;

/** Whether a spoken-feedback service explores the screen by touch. */
public class AccessibilityHelper implements InputExtension {
    private AccessibilityManager manager;

    public static AccessibilityHelper getInstance() {
        return MainApp.getInstance().getComponent(AccessibilityHelper.class);
    }

    @Override
    public void init(Context context) {
        manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    public boolean isAccessibilityEnabled() {
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }
}
