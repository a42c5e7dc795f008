package unnamed;

/** What every request tells the server about the client: app, device and locale. */
public class ClientCommonParams extends WireStruct {
    static final String[] FIELDS = {"appInfo", "deviceInfo", "localeInfo"};

    private ClientAppInfo appInfo;
    private ClientDeviceInfo deviceInfo;
    private ClientLocaleInfo localeInfo;

    public void setAppInfo(ClientAppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setDeviceInfo(ClientDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setLocaleInfo(ClientLocaleInfo localeInfo) {
        this.localeInfo = localeInfo;
    }
}
