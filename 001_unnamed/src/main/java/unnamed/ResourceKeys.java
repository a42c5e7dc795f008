package unnamed;

/** Stat.key: the kind of resource a usage stat is about. */
public enum ResourceKeys implements ValueEnum {
    SKIN(1), LANGUAGE(2), DICTIONARY_DOWNLOAD(3), EMOTION_DOWNLOAD(4), CUSTOM_EMOTION_DOWNLOAD(5);

    private final int value;

    ResourceKeys(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
