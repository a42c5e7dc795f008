/*
 * Stand-in for InMobi SDK internals that the leftover InMobi class BannerAdController of package
 * unnamed uses (written from that caller); nothing in the app reaches it.
 */
package unnamed;

/** Where an ad is placed. */
public enum PlacementType {
    INLINE
}
