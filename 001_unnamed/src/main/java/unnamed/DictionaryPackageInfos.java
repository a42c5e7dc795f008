/*
 * Wire reply carrying a result, the category records and the dictionary packages, which point to
 * their category through getCategoryId.
 */
package unnamed;

import java.util.Vector;

/** Reply of loadDictionaryPackageInfos: the categories and the dictionaries filed under them. */
public class DictionaryPackageInfos extends WireStruct {
    /**
     * Names of the three fields below, in their order.
     */
    static final String[] FIELDS = {"result", "categories", "dictionaryInfos"};

    private ResponseResult result;
    private Vector<CategoryRecord> categories;
    private Vector<DictionaryPackageInfo> dictionaryInfos;

    public ResponseResult getResult() {
        return result;
    }

    public Vector<CategoryRecord> getCategories() {
        return categories;
    }

    public Vector<DictionaryPackageInfo> getDictionaryInfos() {
        return dictionaryInfos;
    }
}
