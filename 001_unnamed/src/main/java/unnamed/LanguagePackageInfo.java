package unnamed;

/**
 * A language package for one locale ("EN_US"). requestInfo is its name in several languages,
 * name its own name; offset is its status (ConfigStatus.ENABLED) and limit its DictionaryExtras
 * mask.
 */
public class LanguagePackageInfo extends WireStruct {
    static final String[] FIELDS = {"id", "locale", "name", "offset", "limit", "header", "requestInfo"};

    private int id;
    private String locale;
    private String name;
    private int offset;
    private int limit;
    private DictionaryHeader header;
    private LocalizedStrings requestInfo;

    public LanguagePackageInfo() {
    }

    public LanguagePackageInfo(int id, String locale, String name, int offset, int limit, DictionaryHeader header) {
        this.id = id;
        this.locale = locale;
        this.name = name;
        this.offset = offset;
        this.limit = limit;
        this.header = header;
    }

    public int getId() {
        return id;
    }

    public String getLocale() {
        return locale;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

    public DictionaryHeader getHeader() {
        return header;
    }

    public LocalizedStrings getRequestInfo() {
        return requestInfo;
    }
}
