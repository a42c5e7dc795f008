package unnamed;

/** AdUnitInfo.urlKind: which of the ad strategy's server addresses a unit without url uses. */
public enum AdUrlKind implements ValueEnum {
    PRIMARY(1), SECONDARY(2), TERTIARY(3);

    private final int value;

    AdUrlKind(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
