/*
 * Read-only wire record of a dictionary package: its id, category, localized texts, locales, word
 * count and the header of its downloadable file. FIELDS names the nine fields in declaration
 * order. The class has getters but no setters or constructors.
 */
package unnamed;

import java.util.Vector;

/**
 * A dictionary package in a category, for the locales in langs. limit is its DictionaryExtras
 * mask and offset its status.
 */
public class DictionaryPackageInfo extends WireStruct {
    static final String[] FIELDS = {"id", "categoryId", "requestInfo", "description", "langs", "wordCount",
            "header", "limit", "offset"};

    private int id;
    private int categoryId;
    private LocalizedStrings requestInfo;
    private LocalizedStrings description;
    private Vector<String> langs;
    private int wordCount;
    private DictionaryHeader header;
    private int limit;
    private int offset;

    public int getId() {
        return id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public LocalizedStrings getRequestInfo() {
        return requestInfo;
    }

    public LocalizedStrings getDescription() {
        return description;
    }

    public Vector<String> getLangs() {
        return langs;
    }

    public int getWordCount() {
        return wordCount;
    }

    public DictionaryHeader getHeader() {
        return header;
    }

    /**
     * Test its bits against DictionaryExtras values; for example, 6 means SPECIAL_FLAG (2) plus
     * HOT (4).
     */
    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }
}
