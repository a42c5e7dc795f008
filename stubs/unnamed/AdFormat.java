/*
 * Stand-in for an InMobi SDK internal that the leftover InMobi classes of package unnamed
 * (AdResponseData, SdkConfig, WebViewLoader) use; nothing in the app reaches them.
 */
package unnamed;

/** The format of an ad response. */
public class AdFormat {
}
