/*
 * A database-mapped record for an emotion package whose stored bytes become an
 * EmotionPackageDetail through JsonUtils. Its getters expose the detail's description and icon
 * image URLs and its price. Every getter tolerates a record that is not yet deserialized, yielding
 * null for URLs and 0.0 for the price.
 */
package unnamed;

import com.lidroid.xutils.db.annotation.Table;

@Table(name = "EmotionPackageRecord")
public class EmotionPackageRecord extends DownloadableItem<EmotionPackageDetail> {
    @Override
    public EmotionPackageDetail deserialize(byte[] data) {
        return JsonUtils.deserialize(data, EmotionPackageDetail.class);
    }

    @Override
    public void setDeserialized(EmotionPackageDetail deserialized) {
        super.setDeserialized(deserialized);
    }

    public String getDescImgUrl() {
        EmotionPackageDetail info = getDeserialized();
        // Null if either the detail or the URL is missing; the two URL getters below behave the
        // same way.
        return info == null || info.getDescImgUrl() == null ? null : info.getDescImgUrl();
    }

    public String getDescImgUrl2() {
        EmotionPackageDetail info = getDeserialized();
        return info == null || info.getDescImgUrl2() == null ? null : info.getDescImgUrl2();
    }

    public String getIconImgUrl() {
        EmotionPackageDetail info = getDeserialized();
        return info == null || info.getIconImgUrl() == null ? null : info.getIconImgUrl();
    }

    public double getPrice() {
        EmotionPackageDetail info = getDeserialized();
        return info == null ? 0.0d : info.getPrice();
    }
}
