/*
 * A WireStruct holding a reply's result and its packages; there are no setters here, so both
 * getters return null on a new instance.
 */
package unnamed;

import java.util.Vector;

/** Reply of loadLanguagePackageInfos. */
public class LanguagePackageInfos extends WireStruct {
    /**
     * Names the fields in the same order as they are declared below.
     */
    static final String[] FIELDS = {"result", "items"};

    private ResponseResult result;
    private Vector<LanguagePackageInfo> items;

    public ResponseResult getResult() {
        return result;
    }

    public Vector<LanguagePackageInfo> getItems() {
        return items;
    }
}
