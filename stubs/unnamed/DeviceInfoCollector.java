// Plain stand-in for an InMobi SDK internal class, used only by the leftover request classes of package unnamed (NetworkRequest, NetworkTask, AdRequestError).
package unnamed;

import android.content.Context;

import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;

/**
 * Fills a DeviceInfo. The ad server's public key can't be had here, so the key is one RSA key pair
 * made on first use (version "1"); the context is not needed.
 */
public class DeviceInfoCollector {
    private static final DeviceInfoCollector INSTANCE = new DeviceInfoCollector();

    private RSAPublicKey key;

    public static DeviceInfoCollector getInstance() {
        return INSTANCE;
    }

    public synchronized void fill(DeviceInfo info, Context context) {
        if (key == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                key = (RSAPublicKey) generator.generateKeyPair().getPublic();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        info.keyExponent = key.getPublicExponent().toString(16);
        info.keyModulus = key.getModulus().toString(16);
        info.keyVersion = "1";
    }
}
