package unnamed;

/** PolicyConfig.type: the kind of rule a gate policy applies. */
public enum PolicyType implements ValueEnum {
    INTERVAL(1), PERIOD(2), ALLOW(3), DENY(4);

    private final int value;

    PolicyType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
