package unnamed;

/**
 * The newest app version. type says how it is fetched (UpdateType.MARKET or APK, the file then
 * in detail); updateType is UpdateType.FORCE_UPDATE when the user is not asked.
 */
public class UpdateCheckResult extends WireStruct {
    static final String[] FIELDS = {"versionCode", "type", "updateType", "titleKey", "messageKey", "detail"};

    private int versionCode;
    private int type;
    private int updateType;
    private LocalizedStrings titleKey;
    private LocalizedStrings messageKey;
    private DictionaryHeader detail;

    public int getVersionCode() {
        return versionCode;
    }

    public int getType() {
        return type;
    }

    public int getUpdateType() {
        return updateType;
    }

    public LocalizedStrings getTitleKey() {
        return titleKey;
    }

    public LocalizedStrings getMessageKey() {
        return messageKey;
    }

    public DictionaryHeader getDetail() {
        return detail;
    }
}
