/*
 * AES-encrypts whole payloads on the way out and decrypts them on the way in, instead of passing
 * bytes through a cipher as they arrive. The encrypting stream keeps every written byte in memory
 * and encrypts and forwards them in one step when it is closed. The decrypting stream reads its
 * source to the end on the first read-style call, decrypts the whole body once, and then serves
 * every read, skip and mark from that in-memory plaintext. Both streams hand the actual transform
 * to a CipherTransform. The AES implementation here uses CBC mode with PKCS5 padding and a key and
 * IV built from strings.
 */
package unnamed;

import android.annotation.SuppressLint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoStreams {

    public static class EncryptingOutputStream extends OutputStream {

        protected final OutputStream out;
        protected final CipherTransform cipher;
        /**
         * Holds every written byte until close(); nothing reaches out before then, so memory use
         * grows with the whole payload.
         */
        protected final ByteArrayOutputStream buffer;

        public EncryptingOutputStream(OutputStream out, CipherTransform cipher) {
            this.out = out;
            this.cipher = cipher;
            this.buffer = new ByteArrayOutputStream();
        }

        /**
         * Does nothing, because no ciphertext can be forwarded until the full plaintext is known:
         * PKCS5 padding and the final CBC block depend on the complete buffer.
         */
        @Override
        public void flush() {
            // un-flushable
        }

        /**
         * Encrypts the buffered plaintext with a single doFinal call and writes the ciphertext;
         * any cipher exception is wrapped in IOException. The finally block closes out even when
         * encryption fails, so the underlying stream is released, but then nothing is written.
         * Example: 20 plaintext bytes pad to 32 ciphertext bytes, and exactly 16 bytes also become
         * 32 because a full padding block is added.
         */
        @Override
        public void close() throws IOException {
            try {
                buffer.close();
                byte[] buf = buffer.toByteArray();
                byte[] cip = cipher.encrypt(buf);  // may throw exception
                out.write(cip);
            } catch (Exception e) {
                throw new IOException(e);
            } finally {
                out.close();
            }
        }

        @Override
        public void write(int oneByte) {
            buffer.write(oneByte);
        }

        @Override
        public void write(byte[] buffer) throws IOException {
            // The parameter shadows the field, hence this.buffer; this overload is the only write
            // that declares IOException, matching OutputStream's signature.
            this.buffer.write(buffer);
        }

        @Override
        public void write(byte[] buffer, int offset, int count) {
            this.buffer.write(buffer, offset, count);
        }
    }

    public static class DecryptingInputStream extends InputStream {

        protected final InputStream source;
        protected final CipherTransform cipher;
        /**
         * Null until ensureDecrypted first succeeds; after that it holds the full plaintext and
         * every read, skip, mark and reset goes to it.
         */
        protected ByteArrayInputStream decrypted;

        public DecryptingInputStream(InputStream source, CipherTransform cipher) {
            this.source = source;
            this.cipher = cipher;
        }

        /**
         * Runs its work only while decrypted is null: it drains source to end of stream in
         * 256-byte chunks, then decrypts the collected ciphertext in one call. If decryption
         * throws, the exception is wrapped in IOException and decrypted stays null.
         */
        void ensureDecrypted() throws IOException {
            if (decrypted == null) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] temp = new byte[256];
                int count;
                // Only -1 ends the loop; a read that returns 0 appends nothing and the loop
                // continues.
                while ((count = source.read(temp)) >= 0) {
                    buf.write(temp, 0, count);
                }
                buf.close();

                try {
                    byte[] data = cipher.decrypt(buf.toByteArray());
                    decrypted = new ByteArrayInputStream(data);
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
        }

        @Override
        public int available() throws IOException {
            ensureDecrypted();
            return decrypted.available();
        }

        /**
         * Unchecked variant for mark and markSupported, whose InputStream signatures cannot throw
         * IOException; read or decryption failures surface as IllegalStateException.
         */
        void decryptSafely() {
            try {
                ensureDecrypted();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Closes the source and, if decryption already ran, the in-memory plaintext; closing
         * before any read leaves decrypted null and skips it.
         */
        @Override
        public void close() throws IOException {
            if (source != null)
                source.close();
            if (decrypted != null)
                decrypted.close();
        }

        @Override
        public synchronized void mark(int readlimit) {
            decryptSafely();
            decrypted.mark(readlimit);
        }

        /**
         * Forces the whole source to be read and decrypted; after that it returns
         * ByteArrayInputStream's answer, which is true.
         */
        @Override
        public boolean markSupported() {
            decryptSafely();
            return decrypted.markSupported();
        }

        @Override
        public int read() throws IOException {
            ensureDecrypted();
            return decrypted.read();
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            ensureDecrypted();
            return decrypted.read(buffer, offset, count);
        }

        @Override
        public synchronized void reset() throws IOException {
            ensureDecrypted();
            decrypted.reset();
        }

        @Override
        public long skip(long byteCount) throws IOException {
            ensureDecrypted();
            return decrypted.skip(byteCount);
        }
    }

    /**
     * Whole-buffer transform: each call takes a complete payload and returns a complete result,
     * and each stream above calls it once.
     */
    public static interface CipherTransform {
        byte[] encrypt(byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

        byte[] decrypt(byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;
    }

    public static class AesCipher implements CipherTransform {
        final byte[] key;
        final byte[] iv;

        /**
         * Created lazily on the first encrypt or decrypt and reused afterwards; doFinal returns a
         * Cipher to its initialized state, so every call starts again with the same key and IV.
         */
        Cipher encryptor;
        Cipher decryptor;

        /**
         * Length checks count UTF-8 bytes, not characters: 16 ASCII characters give 16 bytes
         * (AES-128), but one character that encodes as 2 bytes turns that into 17 bytes, and the
         * key is rejected. The IV must be exactly one 16-byte AES block.
         */
        public AesCipher(String key, String iv) throws IOException {
            this.key = key.getBytes("utf-8");
            this.iv = iv.getBytes("utf-8");

            if (this.key.length != 16 && this.key.length != 24 && this.key.length != 32)
                throw new IOException("Aes key length must be 16/24/32");
            if (this.iv.length != 16)
                throw new IOException("Aes iv length must be 16");
        }

        @SuppressLint("TrulyRandom")
        void initEncryptor() throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
            if (encryptor == null) {
                SecretKey key = new SecretKeySpec(this.key, "AES");
                AlgorithmParameterSpec params = new IvParameterSpec(iv);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key, params);
                encryptor = cipher;
            }
        }

        @Override
        public byte[] encrypt(byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
            initEncryptor();
            return encryptor.doFinal(data);
        }

        void initDecryptor() throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
            if (decryptor == null) {
                SecretKey key = new SecretKeySpec(this.key, "AES");
                AlgorithmParameterSpec params = new IvParameterSpec(iv);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, key, params);
                decryptor = cipher;
            }
        }

        @Override
        public byte[] decrypt(byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
            initDecryptor();
            return decryptor.doFinal(data);
        }
    }
}
