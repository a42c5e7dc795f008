/*
 * Stand-in for the InMobi SDK's ad controller listener: told when an ad loads, shows and hides.
 */
package unnamed;

public interface AdListener2 {
    void onAdLoaded();

    void onAdShown();

    void onAdHidden();
}
