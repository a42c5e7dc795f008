// Plain stand-in for an InMobi SDK internal class, used only by the leftover request classes of package unnamed (NetworkRequest, NetworkTask, AdRequestError).
package unnamed;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) for request and response bodies; the AES key, iv and salt travel
 * RSA-encrypted to the given public key (hex exponent and modulus).
 */
public class CryptoUtil {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static byte[] generateRandomBytes(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    public static byte[] generateKey() {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            return generator.generateKey().getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Base64 of: the RSA-encrypted key, iv and salt (as long as the modulus), then the body
     * AES-encrypted with key and iv.
     */
    public static String encrypt(String body, byte[] key, byte[] iv, byte[] salt, String exponent, String modulus) {
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(
                    new RSAPublicKeySpec(new BigInteger(modulus, 16), new BigInteger(exponent, 16)));
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] secrets = new byte[key.length + iv.length + salt.length];
            System.arraycopy(key, 0, secrets, 0, key.length);
            System.arraycopy(iv, 0, secrets, key.length, iv.length);
            System.arraycopy(salt, 0, secrets, key.length + iv.length, salt.length);
            byte[] head = rsa.doFinal(secrets);
            byte[] data = aes(Cipher.ENCRYPT_MODE, body.getBytes(StandardCharsets.UTF_8), key, iv);
            byte[] out = new byte[head.length + data.length];
            System.arraycopy(head, 0, out, 0, head.length);
            System.arraycopy(data, 0, out, head.length, data.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The AES-decrypted bytes; null when they don't decrypt with key and iv (or there are none). */
    public static byte[] decrypt(byte[] data, byte[] key, byte[] iv) {
        try {
            return aes(Cipher.DECRYPT_MODE, data, key, iv);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] aes(int mode, byte[] data, byte[] key, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }
}
