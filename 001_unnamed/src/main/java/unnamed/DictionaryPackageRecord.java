/*
 * A database-mapped record for a dictionary package. Stored bytes become a DictionaryPackageInfo
 * through JsonUtils, and each getter reads one field from it, returning a fixed default when
 * nothing is deserialized.
 */
package unnamed;

import com.lidroid.xutils.db.annotation.Table;

import java.util.Vector;

@Table(name = "DictionaryPackageRecord")
public class DictionaryPackageRecord extends DownloadableItem<DictionaryPackageInfo> {


    @Override
    public DictionaryPackageInfo deserialize(byte[] data) {
        return JsonUtils.deserialize(data, DictionaryPackageInfo.class);
    }

    @Override
    public void setDeserialized(DictionaryPackageInfo deserialized) {
        super.setDeserialized(deserialized);
    }

    public int getCategoryId() {
        DictionaryPackageInfo info = getDeserialized();
        // -1 is returned as the category id when no info is present.
        return info == null ? -1 : info.getCategoryId();
    }

    public String getDescription() {
        String result = "";

        DictionaryPackageInfo info = getDeserialized();
        // The description goes through LanguageUtils.getLocalizedString. A missing info or
        // description gives an empty string, never null.
        result = info == null || info.getDescription() == null ? "" : LanguageUtils.getLocalizedString(info.getDescription());

        return result;
    }

    public Vector<String> getLangs() {
        DictionaryPackageInfo info = getDeserialized();
        // A fresh empty Vector is returned when info is absent, so callers can iterate without a
        // null check.
        return info == null ? new Vector<String>() : info.getLangs();
    }


    public int getWordCount() {
        DictionaryPackageInfo info = getDeserialized();
        return info == null ? 0 : info.getWordCount();
    }

}
