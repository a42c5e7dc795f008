/*
 * Stand-in for the InMobi SDK's ad request.
 */
package unnamed;

public class AdRequest2 {
}
