package unnamed;

/** AdUnitInfo.network: the ad network a unit is served by. */
public enum AdNetworks implements ValueEnum {
    ADMOB(1), FACEBOOK(2), AV(3), APX(4), INMOBI(5), CUSTOM(6);

    private final int value;

    AdNetworks(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
