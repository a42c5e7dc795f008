package unnamed;

/** GateConfig.type: the kind of limit a gate puts on an ad slot. */
public enum GateType implements ValueEnum {
    INTERVAL(1), DAILY_CAP(2), PASS(3), TOTAL_CAP(4), SESSION_CAP(5), APPS_INSTALLED(6), APPS_MISSING(7);

    private final int value;

    GateType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
