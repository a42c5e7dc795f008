// Plain stand-in for an InMobi SDK internal class, used only by the leftover request classes of package unnamed (NetworkRequest, NetworkTask, AdRequestError).
package unnamed;

/** What DeviceInfoCollector fills in: the RSA public key (hex) that request bodies are encrypted to, and its version. */
public class DeviceInfo {
    String keyExponent;
    String keyModulus;
    String keyVersion;

    public String getKeyExponent() { return keyExponent; }
    public String getKeyModulus() { return keyModulus; }
    public String getKeyVersion() { return keyVersion; }
}
