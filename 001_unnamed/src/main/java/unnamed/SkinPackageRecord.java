/*
 * Stores a skin package as a database row. Its bytes are decoded as JSON into the banner type,
 * which supplies the description image URLs and the price.
 */
package unnamed;

import com.lidroid.xutils.db.annotation.Table;

@Table(name = "SkinPackageRecord")
public class SkinPackageRecord extends DownloadableItem<SkinBanner> {

	@Override
	public SkinBanner deserialize(byte[] data) {
		return JsonUtils.deserialize(data, SkinBanner.class);
	}

	@Override
	public void populateFrom(SkinBanner deserialized) {
		super.populateFrom(deserialized);
	}

	public String getDescImgUrl() {
		final SkinBanner deserialized = getDeserialized();
		// Null when no banner can be decoded or the banner has no URL.
		return deserialized == null || deserialized.getDescImgUrl() == null ? null : deserialized.getDescImgUrl();
	}

	public String getDescImgUrl2() {
		final SkinBanner deserialized = getDeserialized();
		return deserialized == null || deserialized.getDescImgUrl2() == null ? null : deserialized.getDescImgUrl2();
	}

	/** 皮肤price */
	public double getPrice() {
		final SkinBanner deserialized = getDeserialized();
		// Falls back to 0 when the data cannot be decoded.
		return deserialized == null ? 0 : deserialized.getPrice();
	}

}
