package unnamed;

/**
 * Result codes of the package service (ResponseResult.code, ConnectionException.code), and the
 * status of an enabled package.
 */
public enum ConfigStatus implements ValueEnum {
    SUCCESS(0), ENABLED(1), GENERAL_ERROR(-1), OUT_OF_MEMORY(-2), NO_NETWORK(-3);

    private final int value;

    ConfigStatus(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
