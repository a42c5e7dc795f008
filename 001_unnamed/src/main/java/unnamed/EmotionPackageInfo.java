/*
 * Wire record of an emotion package: id, localized texts, icon and description image URLs, price,
 * status, extras mask, list position and download header. FIELDS names the ten wire fields in
 * declaration order. The full constructor sets all ten. EmotionPackageDetail, the sticker package
 * type, reuses these fields unchanged.
 */
package unnamed;

/**
 * A custom emotion package. offset is its status, limit its DictionaryExtras mask, intValue its
 * place in the list.
 */
public class EmotionPackageInfo extends WireStruct {
    static final String[] FIELDS = {"id", "requestInfo", "iconImgUrl", "descImgUrl", "price", "offset", "limit",
            "intValue", "header", "descImgUrl2"};

    private int id;
    private LocalizedStrings requestInfo;
    private String iconImgUrl;
    private String descImgUrl;
    /**
     * Stored as a double, so a fractional price such as 0.99 is kept.
     */
    private double price;
    private int offset;
    /**
     * DictionaryExtras mask; for example, 12 sets HOT (4) and NEW (8).
     */
    private int limit;
    private int intValue;
    private DictionaryHeader header;
    private String descImgUrl2;

    /**
     * Leaves every field at its default, null or zero, unlike the full constructor.
     */
    public EmotionPackageInfo() {
    }

    public EmotionPackageInfo(int id, LocalizedStrings requestInfo, String iconImgUrl, String descImgUrl, double price,
            int offset, int limit, int intValue, DictionaryHeader header, String descImgUrl2) {
        this.id = id;
        this.requestInfo = requestInfo;
        this.iconImgUrl = iconImgUrl;
        this.descImgUrl = descImgUrl;
        this.price = price;
        this.offset = offset;
        this.limit = limit;
        this.intValue = intValue;
        this.header = header;
        this.descImgUrl2 = descImgUrl2;
    }

    public int getId() {
        return id;
    }

    public LocalizedStrings getRequestInfo() {
        return requestInfo;
    }

    public String getIconImgUrl() {
        return iconImgUrl;
    }

    public String getDescImgUrl() {
        return descImgUrl;
    }

    public double getPrice() {
        return price;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

    public int getIntValue() {
        return intValue;
    }

    public DictionaryHeader getHeader() {
        return header;
    }

    public String getDescImgUrl2() {
        return descImgUrl2;
    }
}
