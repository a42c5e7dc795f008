/*
 * A WireStruct request carrying the client's common parameters and a filter string; the
 * no-argument constructor leaves both null.
 */
package unnamed;

/** Request of loadLanguagePackageInfos. */
public class LanguagePackageRequest extends WireStruct {
    /**
     * Lists the field names in the same order as the declarations below.
     */
    static final String[] FIELDS = {"commonParams", "filter"};

    private ClientCommonParams commonParams;
    private String filter;

    public LanguagePackageRequest() {
    }

    public LanguagePackageRequest(ClientCommonParams commonParams, String filter) {
        this.commonParams = commonParams;
        this.filter = filter;
    }
}
