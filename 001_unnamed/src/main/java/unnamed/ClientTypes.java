package unnamed;

/** The client type a package is for. */
public enum ClientTypes implements ValueEnum {
    DEFAULT(0);

    private final int value;

    ClientTypes(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
