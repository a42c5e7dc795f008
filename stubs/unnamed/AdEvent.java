/*
 * Stand-in for the InMobi SDK's ad event, handed to an ad controller.
 */
package unnamed;

public class AdEvent {
}
