/*
 * Stand-in for part of the InMobi SDK, under the short names the app calls: no ad loads, and
 * each load reports NO_FILL.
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

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
