package unnamed;

/** A dictionary category: id, name, and intValue, its place in the list. */
public class CategoryRecord extends WireStruct {
    static final String[] FIELDS = {"id", "requestInfo", "intValue"};

    private int id;
    private LocalizedStrings requestInfo;
    private int intValue;

    public int getId() {
        return id;
    }

    public LocalizedStrings getRequestInfo() {
        return requestInfo;
    }

    public int getIntValue() {
        return intValue;
    }
}
