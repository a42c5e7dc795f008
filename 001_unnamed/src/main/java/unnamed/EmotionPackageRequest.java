/*
 * Wire request for emotion packages: the client's common parameters plus a filter; it has no
 * getters.
 */
package unnamed;

/** Request of loadEmotionPackageInfos. */
public class EmotionPackageRequest extends WireStruct {
    /**
     * The same two names as the dictionary package request.
     */
    static final String[] FIELDS = {"commonParams", "filter"};

    private ClientCommonParams commonParams;
    private String filter;

    public EmotionPackageRequest() {
    }

    public EmotionPackageRequest(ClientCommonParams commonParams, String filter) {
        this.commonParams = commonParams;
        this.filter = filter;
    }
}
