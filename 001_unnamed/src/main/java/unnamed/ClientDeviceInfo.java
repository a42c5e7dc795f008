/*
 * Setter-only holder for what the client reports about its device: OS version, identifiers, maker,
 * model and brand, screen density and resolution, and network type. Each setter stores its value
 * unchecked, and nothing here reads the values back.
 */
package unnamed;

/** The device part of ClientCommonParams; platform is a DevicePlatform value. */
public class ClientDeviceInfo extends WireStruct {
    /**
     * Eleven names, one per private field, in the order the fields are declared.
     */
    static final String[] FIELDS = {"platform", "osVersion", "deviceId", "manufacturer", "model", "brand",
            "androidId", "screenDensity", "resolution", "advertisingId", "networkType"};

    private int platform;
    private String osVersion;
    private String deviceId;
    private String manufacturer;
    private String model;
    private String brand;
    private String androidId;
    /**
     * Density is an int, while resolution is kept as a string.
     */
    private int screenDensity;
    private String resolution;
    private String advertisingId;
    /**
     * Stored as a plain int; no range is checked.
     */
    private int networkType;

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setScreenDensity(int screenDensity) {
        this.screenDensity = screenDensity;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }
}
