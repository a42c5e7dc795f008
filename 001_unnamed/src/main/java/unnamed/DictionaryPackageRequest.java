/*
 * Wire request pairing the client's common parameters with a filter string; it has no getters.
 */
package unnamed;

/** Request of loadDictionaryPackageInfos. */
public class DictionaryPackageRequest extends WireStruct {
    /**
     * Names of the two fields below, in their order.
     */
    static final String[] FIELDS = {"commonParams", "filter"};

    private ClientCommonParams commonParams;
    private String filter;

    public DictionaryPackageRequest() {
    }

    public DictionaryPackageRequest(ClientCommonParams commonParams, String filter) {
        this.commonParams = commonParams;
        this.filter = filter;
    }
}
