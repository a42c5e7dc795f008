/*
 * Stand-in for InMobi SDK internals that the leftover InMobi class BannerAdController of package
 * unnamed uses (written from that caller); nothing in the app reaches it.
 */
package unnamed;

/** An event of an ad's life handed to its controller. */
public class AdEvent {
}
