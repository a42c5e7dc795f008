/*
 * A request body with no getters. The no-argument constructor leaves both fields null, and the
 * other sets the client parameters and the filter string.
 */
package unnamed;

/** Request of loadSkinPackageInfos. */
public class SkinPackageRequest extends WireStruct {
    static final String[] FIELDS = {"commonParams", "filter"};

    private ClientCommonParams commonParams;
    private String filter;

    public SkinPackageRequest() {
    }

    public SkinPackageRequest(ClientCommonParams commonParams, String filter) {
        this.commonParams = commonParams;
        this.filter = filter;
    }
}
