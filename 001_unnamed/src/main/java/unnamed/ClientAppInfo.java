/*
 * Setter-only holder for the app's version code, version name, package name and channel; nothing
 * here reads them back.
 */
package unnamed;

/** The app part of ClientCommonParams. */
public class ClientAppInfo extends WireStruct {
    /**
     * Lists the same four names as the private fields, in declaration order.
     */
    static final String[] FIELDS = {"versionCode", "versionName", "packageName", "channel"};

    private int versionCode;
    private String versionName;
    private String packageName;
    private String channel;

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
