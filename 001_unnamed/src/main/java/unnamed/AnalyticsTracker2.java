package unnamed;

/**
 * A component started by MainApp.getComponent, like any InputExtension.
 */
public interface AnalyticsTracker2 extends InputExtension {
}
