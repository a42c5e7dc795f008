/*
 * Stand-in for the InMobi SDK's tracked ad: its state and its impression.
 */
package unnamed;

public interface TrackedItem {
    BaseAdController.AdState getAdState();

    void recordImpression();
}
