/*
 * A ByteArrayOutputStream whose buffer is borrowed from a Volley ByteArrayPool rather than
 * allocated by the stream. Buffers go back to the pool when the stream grows or is closed.
 */
package unnamed;

import com.android.volley.toolbox.ByteArrayPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PooledByteArrayOutputStream extends ByteArrayOutputStream {
    private final ByteArrayPool pool;
    private static final int DEFAULT_SIZE = 256;

    public PooledByteArrayOutputStream(ByteArrayPool pool, int size) {
        this.pool = pool;
        // The buffer is never smaller than 256 bytes; for example, a requested size of 10 still
        // asks the pool for 256.
        this.buf = this.pool.getBuf(Math.max(size, DEFAULT_SIZE));
    }

    private void ensureCapacity(int newBytes) {
        if (count + newBytes > buf.length) {
            // grow to twice the needed size and hand the old buffer back to the pool
            byte[] newbuf = pool.getBuf((count + newBytes) * 2);
            System.arraycopy(buf, 0, newbuf, 0, count);
            pool.returnBuf(buf);
            buf = newbuf;
        }
    }

    @Override
    public void close() throws IOException {
        pool.returnBuf(buf);
        // After close the buffer is gone, so the stream must not be written again.
        buf = null;
        super.close();
    }

    @Override
    public void finalize() {
        pool.returnBuf(buf);
    }

    @Override
    public synchronized void write(int oneByte) {
        // Growing from the pool first means the parent write always finds room and never allocates
        // its own array.
        ensureCapacity(1);
        super.write(oneByte);
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int len) {
        ensureCapacity(len);
        super.write(buffer, offset, len);
    }
}
