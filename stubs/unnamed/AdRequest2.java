// Plain stand-in for an InMobi SDK internal class, used only by the leftover request classes of package unnamed (NetworkRequest, NetworkTask, AdRequestError).
package unnamed;

/** An ad request. */
public class AdRequest2 {
}
