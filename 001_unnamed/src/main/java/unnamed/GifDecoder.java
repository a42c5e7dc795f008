package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;

/**
 * Decodes a GIF frame by frame for the palette's preview: Glide's decoder, given plain bitmaps
 * and arrays.
 */
public class GifDecoder extends StandardGifDecoder {

    public GifDecoder() {
        super(new PlainBitmapProvider());
    }

    /**
     * Reads the GIF and steps to its first frame, which getNextFrame() then draws.
     */
    @Override
    public synchronized int read(byte[] data) {
        int status = super.read(data);
        advance();
        return status;
    }

    private static class PlainBitmapProvider implements BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
