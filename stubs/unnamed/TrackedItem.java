/*
 * Stand-in for InMobi SDK internals that the leftover InMobi class ImpressionTracker of package
 * unnamed uses (written from that caller); nothing in the app reaches it.
 */
package unnamed;

/** An ad whose impression is recorded once its view has been visible long enough. */
public interface TrackedItem {
    BaseAdController.AdState getAdState();

    void recordImpression();
}
