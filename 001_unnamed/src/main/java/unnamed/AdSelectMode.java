package unnamed;

/** AdSlot.adConfig: how a slot picks its unit. AdType is a weighted random pick, FALLBACK tries the unit groups in order. */
public enum AdSelectMode implements ValueEnum {
    NONE(0), FIRST(1), AdType(2), FALLBACK(3);

    private final int value;

    AdSelectMode(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
