package unnamed;

import com.lidroid.xutils.db.annotation.Table;

import java.util.Locale;

@Table(name = "LanguagePackageRecord")
public class LanguagePackageRecord extends DownloadableItem<LanguagePackageInfo> {

    @Override
    public LanguagePackageInfo deserialize(byte[] data) {
        return JsonUtils.deserialize(data, LanguagePackageInfo.class);
    }

    @Override
    public void setDeserialized(LanguagePackageInfo deserialized) {
        super.setDeserialized(deserialized);
        setId(getLang());
    }

    public String getLang() {
        LanguagePackageInfo info = getDeserialized();
        return info == null || info.getLocale() == null ? null : info.getLocale().toUpperCase(Locale.US);
    }


}
