/*
 * Stand-in for InMobi SDK internals that the leftover InMobi class BannerAdController of package
 * unnamed uses (written from that caller); nothing in the app reaches it.
 */
package unnamed;

/** Told when a controller's ad has loaded, is shown and is hidden. */
public interface AdListener2 {
    void onAdLoaded();

    void onAdShown();

    void onAdHidden();
}
