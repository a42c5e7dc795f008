/*
 * A database-mapped record for an emotion package. It turns its stored bytes into an
 * EmotionPackageInfo through JsonUtils. It exposes that object's image URLs and price, with
 * null-safe defaults when nothing has been deserialized. Its display name can come from a string
 * resource named by localNameId, looked up through ImageResources, instead of the inherited name.
 */
package unnamed;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

@Table(name = "CustomEmotionPackageRecord")
public class CustomEmotionPackageRecord extends DownloadableItem<EmotionPackageInfo> {

    @Transient
    String localNameId;

    @Override
    public EmotionPackageInfo deserialize(byte[] data) {
        return JsonUtils.deserialize(data, EmotionPackageInfo.class);
    }

    @Override
    public void setDeserialized(EmotionPackageInfo deserialized) {
        super.setDeserialized(deserialized);
    }

    public String getDescImgUrl() {
        EmotionPackageInfo info = getDeserialized();
        // Gives null when either the info or its URL is absent; the next two getters follow the
        // same pattern.
        return info == null || info.getDescImgUrl() == null ? null : info.getDescImgUrl();
    }

    public String getDescImgUrl2() {
        EmotionPackageInfo info = getDeserialized();
        return info == null || info.getDescImgUrl2() == null ? null : info.getDescImgUrl2();
    }

    public String getIconImgUrl() {
        EmotionPackageInfo info = getDeserialized();
        return info == null || info.getIconImgUrl() == null ? null : info.getIconImgUrl();
    }

    public String getLocalNameId() {
        return localNameId;
    }

    @Override
    public String getName() {
        // A null or empty localNameId falls back to the inherited name. Otherwise the value is
        // used as a string resource name, and ImageResources returns "" when no such resource
        // exists.
        if (StringUtils.isEmpty(localNameId)) {
            return super.getName();
        }
        return ImageResources.getInstance().getStringByName(localNameId);
    }

    public double getPrice() {
        EmotionPackageInfo info = getDeserialized();
        // The price is 0.0 when no data has been deserialized.
        return info == null ? 0.0d : info.getPrice();
    }

    public void setLocalNameId(String localNameId) {
        this.localNameId = localNameId;
    }
}
