/*
 * Server reply holding the call's outcome in result and the returned skin packages in items, in
 * list order.
 */
package unnamed;

import java.util.Vector;

/** Reply of loadSkinPackageInfos. */
public class SkinPackageInfos extends WireStruct {
    static final String[] FIELDS = {"result", "items"};

    private ResponseResult result;
    private Vector<SkinBanner> items;

    public ResponseResult getResult() {
        return result;
    }

    public Vector<SkinBanner> getItems() {
        return items;
    }
}
