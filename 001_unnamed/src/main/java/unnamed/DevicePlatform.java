/*
 * Only constant, ANDROID, carries value 1, which getValue returns to ValueEnum callers.
 */
package unnamed;

/** ClientDeviceInfo.platform. */
public enum DevicePlatform implements ValueEnum {
    ANDROID(1);

    private final int value;

    DevicePlatform(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
