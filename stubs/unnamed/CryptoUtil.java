/*
 * Stand-in for the InMobi SDK's body cipher: it encrypts nothing; bodies pass through unchanged.
 */
package unnamed;

public class CryptoUtil {
    public static byte[] generateRandomBytes(int length) {
        return new byte[length];
    }

    public static byte[] generateKey() {
        return new byte[0];
    }

    public static String encrypt(String body, byte[] key, byte[] iv, byte[] salt, String exponent, String modulus) {
        return body;
    }

    public static byte[] decrypt(byte[] data, byte[] key, byte[] iv) {
        return data;
    }
}
