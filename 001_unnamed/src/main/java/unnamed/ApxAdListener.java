/*
 * Callbacks the Apx loaders use to report load, error and click.
 */
package unnamed;

public interface ApxAdListener
{
	void onAdOpened();

	void onAdError(String message);

	void onAdLoaded();
}
