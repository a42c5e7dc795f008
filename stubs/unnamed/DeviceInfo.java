/*
 * Stand-in for the InMobi SDK's record of the ad server's key: empty here.
 */
package unnamed;

public class DeviceInfo {
    public String getKeyExponent() {
        return "";
    }

    public String getKeyModulus() {
        return "";
    }

    public String getKeyVersion() {
        return "";
    }
}
