/*
 * Each public method sends one fixed event name under the "color_picker" category to
 * StatsTracker.event. No state is kept, so the calls can come in any order.
 */
package unnamed;

/** Interactions around the skin pickers and the main tabs; recorded through StatsTracker's sink. */
public class ColorPickerTracker {

    /**
     * Funnels every event through one category, so only the event name differs.
     */
    private static void log(String what) {
        StatsTracker.event("color_picker", what);
    }

    public static void track() {
        log("track");
    }

    public static void hide() {
        log("hide");
    }

    public static void logPageSelected() {
        log("page_selected");
    }

    public static void onCancel() {
        log("cancel");
    }

    public static void onColorChanged() {
        log("color_changed");
    }

    public static void onSkinApply() {
        log("skin_apply");
    }

    public static void onTabChanged() {
        log("tab_changed");
    }

    public static void onUserScroll() {
        log("user_scroll");
    }
}
