package unnamed;

/**
 * UpdateCheckResult.type (how the update is fetched: MARKET, APK) and updateType (FORCE_UPDATE,
 * or 0 for an update the user may decline).
 */
public enum UpdateType implements ValueEnum {
    MARKET(1), APK(2), FORCE_UPDATE(3);

    private final int value;

    UpdateType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
