/*
 * Stand-in for the InMobi SDK's ad placement types.
 */
package unnamed;

public enum PlacementType {
    INLINE
}
