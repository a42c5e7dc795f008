/*
 * A database-mapped record whose stored bytes become a CategoryRecord through JsonUtils;
 * setDeserialized only forwards to the parent.
 */
package unnamed;

import com.lidroid.xutils.db.annotation.Table;

@Table(name = "DictionaryCategoryRecord")
public class DictionaryCategoryRecord extends DownloadableItem<CategoryRecord> {
    @Override
    public CategoryRecord deserialize(byte[] data) {
        return JsonUtils.deserialize(data, CategoryRecord.class);
    }

    @Override
    public void setDeserialized(CategoryRecord deserialized) {
        super.setDeserialized(deserialized);
    }

}
