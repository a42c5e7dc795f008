/*
 * Carries the shared client parameters for a config load.
 */
package unnamed;

/** Request of loadConfig. */
public class ConfigRequest extends WireStruct {
    static final String[] FIELDS = {"commonParams"};

    private ClientCommonParams commonParams;

    /**
     * Leaves commonParams null.
     */
    public ConfigRequest() {
    }

    public ConfigRequest(ClientCommonParams commonParams) {
        this.commonParams = commonParams;
    }
}
