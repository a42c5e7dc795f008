/*
 * One skin package as the server sends it, exposed read-only through getters. FIELDS names every
 * field in declaration order.
 */
package unnamed;

/**
 * A skin package. requestInfo is its name; limit is its DictionaryExtras mask, offset its status
 * and intValue its place in the list.
 */
public class SkinBanner extends WireStruct {
    /**
     * These names match the declared fields below one for one and in the same order.
     */
    static final String[] FIELDS = {"id", "requestInfo", "header", "imageUrl", "descImgUrl", "descImgUrl2", "price",
            "limit", "offset", "intValue"};

    private int id;
    private LocalizedStrings requestInfo;
    private DictionaryHeader header;
    /**
     * Three image addresses: the list image and two description images, each possibly null when
     * absent.
     */
    private String imageUrl;
    private String descImgUrl;
    private String descImgUrl2;
    /**
     * Price is a double, so amounts such as 0.99 are held as binary fractions.
     */
    private double price;
    private int limit;
    private int offset;
    private int intValue;

    public int getId() {
        return id;
    }

    public LocalizedStrings getRequestInfo() {
        return requestInfo;
    }

    public DictionaryHeader getHeader() {
        return header;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescImgUrl() {
        return descImgUrl;
    }

    public String getDescImgUrl2() {
        return descImgUrl2;
    }

    public double getPrice() {
        return price;
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }

    public int getIntValue() {
        return intValue;
    }
}
