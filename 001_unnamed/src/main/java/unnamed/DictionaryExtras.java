package unnamed;

/** Bits of a package's extras mask. */
public enum DictionaryExtras implements ValueEnum {
    HIDDEN(1), SPECIAL_FLAG(2), HOT(4), NEW(8);

    private final int value;

    DictionaryExtras(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
