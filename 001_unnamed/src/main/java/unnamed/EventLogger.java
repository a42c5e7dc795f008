package unnamed;

/** Keyboard key clicks, by key code; recorded through StatsTracker's sink. */
public class EventLogger {

    public static void logClick(String code) {
        StatsTracker.event("kb_click", code);
    }
}
