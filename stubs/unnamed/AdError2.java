/*
 * Stand-in for the InMobi SDK, with the short member names the app calls. It contacts no server
 * and loads no ad: every load reports the failure "NO_FILL" on the main thread after the load call
 * has returned.
 */
package unnamed;

/** An InMobi load error: a code and a message. */
public class AdError2 {
    public static final AdError2 NO_FILL = new AdError2("NO_FILL", "No fill");

    private final String code;
    private final String message;

    AdError2(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() { return code; }
    public String getMessage() { return message; }
}
