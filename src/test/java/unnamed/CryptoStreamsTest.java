/*
 * Checks that the AES stream pair returns a request body unchanged after encrypting and decrypting
 * it, and that AesCipher refuses a key or an IV of the wrong length.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoStreamsTest {

    /**
     * Both strings are 16 characters long; the 5-character values below must be refused.
     */
    private static final String KEY = "0123456789abcdef";
    private static final String IV = "fedcba9876543210";

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[64];
        int n;
        // Reads until read returns a negative count, so a last chunk shorter than the buffer is
        // still written.
        while ((n = in.read(buf, 0, buf.length)) >= 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void encryptedBodyDecryptsToTheSameBytes() throws Exception {
        // The é makes the UTF-8 body contain a two-byte character.
        byte[] body = "a thrift request body \u00e9".getBytes("utf-8");
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        CryptoStreams.EncryptingOutputStream out =
                new CryptoStreams.EncryptingOutputStream(wire, new CryptoStreams.AesCipher(KEY, IV));
        out.write(body, 0, body.length);
        // Closed before the wire bytes are taken, so whatever the stream writes on close is
        // included in them.
        out.close();

        // The wire bytes must differ from the body, which rules out a stream that passes bytes
        // through unchanged.
        assertFalse(Arrays.equals(body, wire.toByteArray()));
        InputStream in = new CryptoStreams.DecryptingInputStream(
                new ByteArrayInputStream(wire.toByteArray()), new CryptoStreams.AesCipher(KEY, IV));
        assertArrayEquals(body, readAll(in));
    }

    @Test
    public void keyAndIvLengthsAreChecked() {
        try {
            new CryptoStreams.AesCipher("short", IV);
            // fail runs only if the constructor did not throw IOException.
            fail("a 5-byte key is refused");
        } catch (IOException expected) {
        }
        try {
            new CryptoStreams.AesCipher(KEY, "short");
            fail("a 5-byte iv is refused");
        } catch (IOException expected) {
        }
    }
}
