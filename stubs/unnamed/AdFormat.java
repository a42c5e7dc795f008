/*
 * Stand-in for the InMobi SDK's ad response format.
 */
package unnamed;

public class AdFormat {
}
